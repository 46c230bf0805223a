/*
 * Shows the profile header of one user inside UserProfileFragmentActivity and sends the header's
 * taps to the host activity as integer codes through OnHeadlineSelectedListener. onAttach must run
 * before onCreateView so the callback is set before any click can fire. onCreateView takes the
 * user ID from the host activity and compares it with CrumbsSession to choose between the owner's
 * view and the public view. It then fills the views once the User request answers. The action
 * button keeps its next action as a string tag ("addcrumb", "follow" or "unfollow"), and its click
 * handler branches on that tag.
 */
package com.gardavia.util.UserListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;

import org.json.JSONException;

public class UserProfileHeaderFragment extends Fragment {
	Activity activity;
	String _userID;
	private String displayPic;
	/**
	 * Set only in onAttach; every click handler in the header reports through it, so the host
	 * activity must implement the interface.
	 */
	OnHeadlineSelectedListener mCallback;
	/**
	 * codes to be passed by calling activity
	 */
	public static final int REQUEST_CODE_FOR_USER = 1;
	public static final int SELECT_CRUMB_IMAGE = 1;
	public static final int SELECT_USER_PROFILE_IMAGE = 2;

	public int actionBtnStatus;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//load callback
		try {
			// A host that does not implement the interface fails here, at attach time, with its
			// own name in the message, rather than failing later on the first click.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	public interface OnHeadlineSelectedListener{
		public void onButtonClicked(int position);
	}

	/**
	 * Starts as publicUser and changes only in onCreateView, when the shown ID matches the
	 * session's user ID.
	 */
	public UserProfileType userType = UserProfileType.publicUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		/**
		 * get calling activity
		 */
		activity = getActivity();
		/**
		 * get the calling activity user ID
		 */
		_userID = ((UserProfileFragmentActivity) getActivity())
				.getCurrentuserID();
		
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.user_profile_header,
				container, false);
		
		
		final TextView userfullname = (TextView) view
				.findViewById(R.id.userFullName);
		final TextView followersCount = (TextView) view
				.findViewById(R.id.followersCount);
		final TextView crumbsCount = (TextView) view
				.findViewById(R.id.crumbsCount);
		final TextView locationText = (TextView) view
				.findViewById(R.id.userLocation);
		final TextView userName = (TextView) view.findViewById(R.id.userName);
		final Button actionBtn = (Button) view.findViewById(R.id.actionBtn);
		final ImageView cameraIcon = (ImageView) view
				.findViewById(R.id.iconCamera);
		final SmartImageView displayPicture = (SmartImageView) view
				.findViewById(R.id.userProfileDisplayPicture);
		final ImageButton actionDraftBtn = (ImageButton) view
				.findViewById(R.id.actionDraftBtn);

		// compareTo returns 0 only for equal strings, so this branch is taken only when the
		// profile shown is the logged-in user's own.
		if (_userID.compareTo(CrumbsSession.getUserID()) == 0) {
			userType = UserProfileType.loggedUser;
		}
		/* call function showing on User profile header */
		try {
			/**
			 * get user details using created User and sets profile header
			 * attributes
			 */
			final User user =  new User(_userID, activity);
			
			// The views are final locals captured by this callback. Until onSuccess runs, the
			// header shows the layout's defaults and the action button has no click listener.
			user.getUser(new CrumbsResponse() {
				@Override
				public void onSuccess() {
					userfullname.setText(user.fullName);
					userName.setText(user.username);
					followersCount.setText(user.followersCount);
					crumbsCount.setText(user.crumbsCount);
					displayPicture.setImageUrl(user.displayPicture);
					locationText.setText(user.location);
					// The owner sees "Add Crumb", the draft button and the camera icon. Tapping
					// the picture sends USER_DISPLAY_PIC (6) to the host.
					if (userType == UserProfileType.loggedUser) {
						// if user is logged created change icon

						actionBtn.setText("Add Crumb");
						actionDraftBtn.setVisibility(View.VISIBLE);

						cameraIcon.setVisibility(View.VISIBLE);
						actionBtn.setTag("addcrumb");
						displayPicture.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (userType == UserProfileType.loggedUser) {
									mCallback.onButtonClicked(USER_DISPLAY_PIC);
								}
							
							}
						});
					} else {
						// else follow created listen the action on icon
						if (user.followStatus == true) {
							// The text shows the current relation, while the tag holds what a tap
							// will do next. For example, a user already followed shows "Following"
							// and is tagged "unfollow".
							actionBtn.setText("Following");
							actionBtn.setTag("unfollow");

						} else {
							actionBtn.setText("Follow");
							actionBtn.setTag("follow");

						}

					}
					/**
					 * do action on clicking actionBtn #if tag of action button
					 * if follow then go for following and vice versa.
					 */
					actionBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionBtn.getTag() == "addcrumb") {
								Toast.makeText(activity, "going to add crumb",
										Toast.LENGTH_SHORT).show();
								mCallback.onButtonClicked(CREATE_CRUMB);
								actionBtn.setTag("addcrumb");
							} else if (actionBtn.getTag() == "follow") {
								// The label changes at once, but the tag changes only when the
								// request succeeds. A second tap before the reply therefore takes
								// this branch again.
								actionBtn.setText("Following");

								try {
									// A fresh User with the same ID carries the request; the
									// header's own User instance is not updated.
									new User(_userID, activity).follow(new CrumbsResponse() {
										
										@Override
										public void onSuccess() {
											Toast.makeText(activity,
													"Following",
													Toast.LENGTH_SHORT).show();
											actionBtn.setTag("unfollow");
											super.onSuccess();
										}
									});
									
								} catch (IOException e) {
									BugSenseHandler.sendException(e);

								} catch (JSONException e) {
									BugSenseHandler.sendException(e);
								}

							} else if (actionBtn.getTag() == "unfollow") {
								// This mirrors the follow branch: the label flips now, and the tag
								// becomes "follow" only in onSuccess.
								actionBtn.setText("Follow");
								// talk to API
								try {
									new User(_userID, activity).unfollow(new CrumbsResponse() {
										
										@Override
										public void onSuccess() {
											actionBtn.setTag("follow");
											Toast.makeText(activity,
													"Unfollowed",
													Toast.LENGTH_SHORT).show();
											super.onSuccess();
										}
									});
									
								} catch (IOException e) {

								} catch (JSONException e) {
								}

							}

						}
					});

				}
			});

			
		} catch (IOException e) {
			BugSenseHandler.sendException(e);

		} catch (JSONException e) {
			BugSenseHandler.sendException(e);
			e.printStackTrace();

		}
		/**
		 * go to home on clicking on Crumb-up image
		 */
		view.findViewById(R.id.onClick_goHome).setOnClickListener(
				new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						// Opens HomeActivity on top of the current one; this activity is not
						// finished.
						startActivity(new Intent(getActivity(), HomeActivity.class));
					}
				});

		/**
		 * to proceed the clicked item follow up
		 */
		view.findViewById(R.id.onClick_crumbsList).setOnClickListener(//@ crumb
				new OnClickListener() {

					@Override
					public void onClick(View v) {	

						// Sends CREATED_CRUMBS (2); the other list taps below send 1, 3 and 4.
						mCallback.onButtonClicked(CREATED_CRUMBS);
						
					}
				});
		view.findViewById(R.id.onClick_crumbsUpList).setOnClickListener(//@ up
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mCallback.onButtonClicked(CRUMB_UPS);
					}
				});
		view.findViewById(R.id.followingList).setOnClickListener(//@ following
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mCallback.onButtonClicked(FOLLOWING_USERS);
					}
				});

		view.findViewById(R.id.onClick_followersList).setOnClickListener(//@ followers
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mCallback.onButtonClicked(FOLLOWERS);						
					}
				});
		
		return view;

	}
	
	
	enum UserProfileType {
		loggedUser, publicUser
	}

	/**
	 * Codes to be passed to calling Activity
	 */
	private int CRUMB_UPS = 1;
	/**
	 * The values 1 to 6 are distinct, so the host can switch on the number it receives. They are
	 * private, so the host has to match the literal values.
	 */
	private int CREATED_CRUMBS = 2;
	private int FOLLOWING_USERS = 3;
	private int FOLLOWERS = 4;
	private int CREATE_CRUMB = 5;
	private int USER_DISPLAY_PIC = 6;

	
	/**
	 * Stores the path, logs it at error level and returns the same string.
	 */
	public String setDpPath(String path){
		this.displayPic = path;		
		Log.e("server image path ",path);
		return this.displayPic;
	} 
	
	/**
	 * Returns null until setDpPath has been called.
	 */
	public String getDpPath(){
		return this.displayPic;		
	}
	
}
