/*
 * Shows either the followers or the followed users of the profile being viewed, as rows added
 * straight into one of two LinearLayouts from user_list_fragment. The caller sets the key with
 * setRequestKey before the view is created: 4 loads followers, 3 loads followed users, and any
 * other value shows an error toast. onCreateView reads the profile ID from the hosting
 * UserProfileFragmentActivity and starts the matching User request. Its success callback passes
 * the loaded list to usersListUI, which inflates one user_list_item per user and sets the same
 * follow and profile listeners as UserListAdapter.
 */
package com.gardavia.util.UserListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.R;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.plugins.UserValidator;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class UserListFragment extends Fragment {
	/**
	 * Inflater and container are kept from onCreateView because usersListUI runs later from a
	 * callback and inflates rows with them.
	 */
	LayoutInflater layoutInflater;
	ViewGroup viewContainer;
	String _userID;
	User user;
	Activity activity;
	LinearLayout followingUserListLinearLayout;
	LinearLayout followersUserListLinearLayout;
	/**
	 * Must be set before onCreateView runs; the default 0 matches neither key and ends in the
	 * error toast.
	 */
	private int requestKey;
	private int FOLLOWING_USERS = 3;
	private int FOLLOWERS = 4;
	/**
	 * Decoded once per view creation and shared as the avatar placeholder for every row.
	 */
	Bitmap icon;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		icon = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.bg_white_rounded);
		viewContainer = container;
		layoutInflater = inflater;
		// The cast requires the host to be UserProfileFragmentActivity; any other host throws
		// ClassCastException here.
		_userID = ((UserProfileFragmentActivity) getActivity())
				.getCurrentuserID();
		View view = inflater.inflate(R.layout.user_list_fragment, container,
				false);
		followingUserListLinearLayout = (LinearLayout) view
				.findViewById(R.id.followingUserListLinearLayout);
		followersUserListLinearLayout = (LinearLayout) view
				.findViewById(R.id.followersUserListLinearLayout);
		try {

			// Kept in a field because the callbacks read user.followers or user.following from it
			// once the request finishes.
			user = new User(_userID, activity);
			if (getRequestKey() == FOLLOWERS) {

				user.getFollowers(new CrumbsResponse() {

					@Override
					public void onSuccess() {
						ArrayList<User> users = user.followers;
						usersListUI(users, FOLLOWERS);
					}
				});
			} else if (getRequestKey() == FOLLOWING_USERS) {

				user.getFollowingUser(new CrumbsResponse() {

					@Override
					public void onSuccess() {
						ArrayList<User> users = user.following;
						usersListUI(users, FOLLOWING_USERS);

					}
				});
			} else {
				Toast.makeText(activity, "Oops ! something went wrong .",Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {
			BugSenseHandler.sendException(e);
		} catch (JSONException e) {
			BugSenseHandler.sendException(e);
		}
		return view;
	}

	/**
	 * Stores the key that onCreateView reads, so it has to be called before the fragment's view is
	 * created.
	 */
	public int setRequestKey(int key) {
		requestKey = key;
		return requestKey;
	}

	public int getRequestKey() {
		return requestKey;
	}

	/**
	 * Each call appends rows without clearing the layout first, so two calls with the same flag
	 * list the users twice; an empty list gives a "No users." toast while the chosen layout is
	 * still made visible.
	 */
	public void usersListUI(ArrayList<User> users, int flag) {

		int count = users.size();

		// Example: flag 4 shows the followers layout and hides the following one, while a flag
		// that is neither 3 nor 4 leaves both as they were and adds no rows.
		if (flag == FOLLOWERS) {
			followersUserListLinearLayout.setVisibility(View.VISIBLE);
			followingUserListLinearLayout.setVisibility(View.GONE);
		}

		else if (flag == FOLLOWING_USERS) {
			followersUserListLinearLayout.setVisibility(View.GONE);
			followingUserListLinearLayout.setVisibility(View.VISIBLE);
		}

		if (count != 0) {
			for (int i = 0; i < count; i++) {
				// Retrieve relevant widgets
				View view = layoutInflater.inflate(R.layout.user_list_item,
						viewContainer, false);
				final User user = users.get(i);

				RelativeLayout userNameRowClick = (RelativeLayout) view
						.findViewById(R.id.userDetailLayout);
				TextView username;
				TextView followersCount;
				TextView location;
				SmartImageView userProfileDisplayPic;
				final Button followStatusBtn;

				username = (TextView) view.findViewById(R.id.username);
				followersCount = (TextView) view
						.findViewById(R.id.followersCount);
				location = (TextView) view.findViewById(R.id.userLocation);
				userProfileDisplayPic = (SmartImageView) view
						.findViewById(R.id.userProfileDisplayPic);
				followStatusBtn = (Button) view.findViewById(R.id.followBtn);

				username.setText(user.fullName);
				followersCount.setText(user.followersCount + " followers");
				if (user.location == null) {
					location.setVisibility(View.GONE);
				} else {
					// No VISIBLE reset is needed here because each row is newly inflated.
					location.setText(user.location);
				}

				if (userProfileDisplayPic != null) {
					userProfileDisplayPic.setImageBitmap(icon);
				}
				else
				{
					userProfileDisplayPic.setImageBitmap(userProfileDisplayPic.getDrawingCache());
				}
				userProfileDisplayPic.setImageUrl(user.displayPicture);

				final String userID=user.getID();
				final boolean followStatus = user.followStatus;
				if (followStatus) {
					followStatusBtn.setText("Following");
					followStatusBtn.setTag("followed");
					followStatusBtn.setSelected(true);
				} else {
					followStatusBtn.setText("Follow");
					followStatusBtn.setTag("unfollow");
					followStatusBtn.setSelected(false);
				}
				
				userNameRowClick.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String uID = user.getID();
						Intent userIntent = new Intent(activity,
								UserProfileFragmentActivity.class);
						userIntent.putExtra("userID", uID);
						activity.startActivity(userIntent);
					}
				});

				followStatusBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UserValidator.getPermission(user.getID(),CrumbsSession.getUserID());
						if(UserValidator.permissionStatus)
						{
							Toast.makeText(activity,"You almost fooled us there :)" ,Toast.LENGTH_SHORT).show();
						}
						else
						{
							final String u = user.fullName;

							// == on the tag matches because both sides come from the same literal
							// in this class; an equal string from elsewhere would fall into the
							// follow branch.
							if (followStatusBtn.getTag() == "followed") {
								try {
									// This user shadows the row's user, so the callback sets
									// followStatus on the request object, while the button's text
									// and tag carry the visible state.
									final User user=new User(userID,activity);
									user.unfollow(new CrumbsResponse() {

										@Override
										public void onSuccess() {
											followStatusBtn.setText("Follow");
											followStatusBtn.setSelected(false);
											followStatusBtn.setTag("unfollow");

											user.followStatus = false;
											Toast.makeText(activity,"unfollowed -" + u,Toast.LENGTH_SHORT).show();
											super.onSuccess();
										}
									});
								} catch (IOException | JSONException e) {
								}

							}

							else {

								try {
									final User user=new User(userID,activity);
									user.follow(new CrumbsResponse() {

										@Override
										public void onSuccess() {

											followStatusBtn.setText("Following");
											followStatusBtn.setSelected(true);
											followStatusBtn.setTag("followed");

											user.followStatus = true;
											Toast.makeText(activity,"Following - " + u,Toast.LENGTH_SHORT).show();
											super.onSuccess();
										}
									});
								} catch (IOException | JSONException e) {
								}

							}
						}
					}
				});
				// The flag picks the container again so that each row joins the list made visible
				// above.
				if (flag == FOLLOWERS) {
					followersUserListLinearLayout.addView(view);
				}

				else if (flag == FOLLOWING_USERS) {
					followingUserListLinearLayout.addView(view);
				}
			}

		} else {
			Toast.makeText(activity, "No users.",Toast.LENGTH_SHORT).show();
		}

	}

}
