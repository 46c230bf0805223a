/*
 * Builds a user's crumb list inside a fragment by inflating one home_crumbs_view row per crumb
 * straight into a LinearLayout. onCreateView takes the user id from the hosting
 * UserProfileFragmentActivity. It reads requestKey to choose between fetching crumb-ups and
 * fetching created crumbs through a User, and the success callback hands the list to crumbsView.
 * crumbsView shows one of two containers and binds each row; row binding and the optimistic
 * crumbs-up toggle work the same way as in CrumbsViewAdapter, with the shared _crumbCount reseeded
 * from the button on each click. setRequestKey must be called before the view is created, because
 * the default key of 0 matches neither request and only shows an error toast.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavia.main.R;
import com.gardavia.main.crumb.CrumbView;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.plugins.UserValidator;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CrumbsViewFragment extends Fragment {

	/**
	 * Stored in onCreateView and used later for toasts, resources and starting activities.
	 */
	Activity activity;
	String _userID;
	User user;
	/**
	 * Kept from onCreateView so crumbsView can inflate rows after the asynchronous fetch returns.
	 */
	LayoutInflater layoutInflater;
	ViewGroup viewContainer;
	/**
	 * Request keys; the same value also serves as the flag that tells crumbsView which container
	 * to fill.
	 */
	private int CRUMB_UPS = 1;
	private int CREATED_CRUMBS = 2;
	LinearLayout fragmentCreatedCrumbLinearLayout;
	LinearLayout fragmentCrumbsUpLinearLayout;
	/**
	 * Defaults to 0, which matches neither key.
	 */
	private int requestKey;
	Bitmap icon;
	Crumb crumb = new Crumb();
	/**
	 * Scratch count shared by all rows; a crumbs-up click seeds it from its own button text before
	 * changing it.
	 */
	private int _crumbCount;
int i;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		viewContainer = container;
		layoutInflater = inflater;
		// The host must be a UserProfileFragmentActivity, or this cast throws ClassCastException.
		_userID = ((UserProfileFragmentActivity) getActivity())
					.getCurrentuserID();

		
		View view = inflater.inflate(R.layout.crumbs_list_fragment, container,
				false);
		fragmentCrumbsUpLinearLayout = (LinearLayout) view.findViewById(R.id.fragmentCrumbsUpLinearLayout);

		fragmentCreatedCrumbLinearLayout = (LinearLayout) view
				.findViewById(R.id.fragmentCreatedCrumbLinearLayout);
		try {

			// The callback fills the layout later; the view is returned right away with empty
			// containers.
			if (getRequestKey() == CRUMB_UPS) {

				user = new User( _userID, activity);
					user.getCrumbups(new CrumbsResponse() {

					@Override
					public void onSuccess() {

						// The fetched list is read from user.crumbUps once the request succeeds.
						ArrayList<Crumb> crumbs = user.crumbUps;
						crumbsView(crumbs, CRUMB_UPS);

					}

				});
			}

			else if (getRequestKey() == CREATED_CRUMBS) {

				user = new User( _userID, activity);
					user.getCrumbsList(new CrumbsResponse() {

					@Override
					public void onSuccess() {

						ArrayList<Crumb> crumbs = user.crumbUps;
						crumbsView(crumbs, CREATED_CRUMBS);

					}

				});
				
			} 
			
			else
				Toast.makeText(activity, "Oops ! something went wrong .", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			// An IOException or JSONException from creating the User or starting the fetch is only
			// printed; the fragment still returns its view with nothing added.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * flag picks which container is shown and which one receives the rows. Rows are appended to
	 * what that container already holds.
	 */
	public void crumbsView(ArrayList<Crumb> crumbs, int flag) {
		

		// An empty list still switches which container is shown, then only shows the "No crumbs."
		// toast.
		int count = crumbs.size();

		if (flag == CRUMB_UPS) {
			
			fragmentCreatedCrumbLinearLayout.setVisibility(LinearLayout.GONE);
			fragmentCrumbsUpLinearLayout.setVisibility(LinearLayout.VISIBLE);

		} else if (flag == CREATED_CRUMBS) {
			
			fragmentCrumbsUpLinearLayout.setVisibility(LinearLayout.GONE);
			fragmentCreatedCrumbLinearLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		if (count != 0) {

			for (i = 0; i < crumbs.size(); i++) {

				// The row is inflated with the container's layout parameters but is not attached;
				// it is added to the chosen LinearLayout at the end of the loop.
				View rowView = layoutInflater.inflate(
						R.layout.home_crumbs_view, viewContainer, false);

				// Declare and define views
				Crumb crumb = crumbs.get(i);
				// The views are final so the anonymous listeners of this row can capture them.
				// Each listener also captures the local crumb of its own iteration, which shadows
				// the field.
				final TextView username = (TextView) rowView
						.findViewById(R.id.username);
				final TextView crumbText = (TextView) rowView
						.findViewById(R.id.crumbText);
				final SmartImageView crumbPic = (SmartImageView) rowView
						.findViewById(R.id.crumbImage);
				final SmartImageView userProfileDisplayPic = (SmartImageView) rowView
						.findViewById(R.id.userDisplayPicture);
				final TextView crumbCreator = (TextView) rowView
						.findViewById(R.id.crumbCreator);
				final TextView crumbCategory = (TextView) rowView
						.findViewById(R.id.crumbCategory);

				final TextView prettyDate = (TextView) rowView
						.findViewById(R.id.prettyDate);

				final TextView location = (TextView) rowView
						.findViewById(R.id.location);

				final Button crumbsUp = (Button) rowView
						.findViewById(R.id.crumbsUp);

				final TextView followersCount = (TextView) rowView
						.findViewById(R.id.followersCount);
				RelativeLayout userHeaderLayout = (RelativeLayout) rowView
						.findViewById(R.id.userHeaderLayout);

				icon = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.bg_white_rounded);
				Button commentsButton = (Button) rowView
						.findViewById(R.id.commentButton);

				
					
					// The avatar first gets the image view's drawing cache, then setImageUrl loads
					// the user's own image.
					crumbCreator.setText(crumb.user.fullName);
					userProfileDisplayPic.setImageBitmap(crumbPic.getDrawingCache());
					crumbText.setText(crumb.text);
					crumbPic.setImageUrl(crumb.crumbImageLR);
					crumbPic.startAnimation(AnimationUtils.loadAnimation(
							activity, R.anim.fadein));

					crumbCategory.setText(crumb.categoryName);
					userProfileDisplayPic.setImageUrl(crumb.userImage);

					prettyDate.setText(crumb.prettyDate + " ago ");

					location.setText(crumb.location);

					// crumbsUpCount must hold a plain integer, because the click handler parses
					// the button text.
					crumbsUp.setText(crumb.crumbsUpCount);

					commentsButton.setText(crumb.commentsCount);


				final String crumbID = crumb.id;

				// The header is shown only when followingUser is set; a GONE header takes no
				// clicks, so its listener, which reads followingUser, never runs without it.
				if (crumb.followingUser != null) {
					username.setText(crumb.followingUser.fullName);
					followersCount.setText(crumb.followingUser.followersCount
							+ " followers");
					userHeaderLayout.setVisibility(View.VISIBLE);

				} else {
					username.setText(" ");
					userHeaderLayout.setVisibility(View.GONE);
				}
				final String requestUserID = crumb.user.getID();

				// The tag mirrors crumbsUpStatus ("on" with the sunken icon, "off" with the dark
				// one). The click handler compares it with ==, which works only because just these
				// literals are stored.
				if (crumb.crumbsUpStatus) {

					crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							getResources().getDrawable(
									R.drawable.ic_crumbsup_sunken));
					crumbsUp.setTag("on");

				} else {

					crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							getResources().getDrawable(
									R.drawable.ic_crumbsup_dark));
					crumbsUp.setTag("off");

				}

				crumbsUp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Seeds the shared count from this row's button. For example, "5" with tag
						// "off" becomes 6, which is written to the button and crumb.crumbsUpCount.
						int crumbCount = Integer.parseInt((String) crumbsUp
								.getText());
						setCrumbCount(crumbCount);

						String loggedUserID = CrumbsSession.getUserID();

						// getPermission sets the static permissionStatus read next; when it is
						// true, only a toast appears.
						UserValidator.getPermission(requestUserID, loggedUserID);
						if (UserValidator.permissionStatus) {
							Toast.makeText(activity,
									"We know you like your crumbs!",
									Toast.LENGTH_SHORT).show();
						} else {
							if (crumbsUp.getTag() == "on") {

								crumbCount = getCrumbCount() - 1;
								setCrumbCount(crumbCount);

								crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										null,
										activity.getResources().getDrawable(
												R.drawable.ic_crumbsup_dark));

								crumb.crumbsUpStatus = false;
								crumbsUp.setTag("off");
								final Crumb requestCrumb = new Crumb(activity);
								requestCrumb.crumbsUp(crumbID, new CrumbsResponse() {
									@Override
									public void onSuccess() {
										super.onSuccess();

									}

									@Override
									public void onFailure(int statusCode,
											String response) {
										// Undoes the change from the button's current text. For
										// example, "4" after the decrease goes back to 5, and the
										// tag, icon and status return to "on".
										super.onFailure(statusCode, response);
										crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
												null,
												null,
												null,
												activity.getResources()
														.getDrawable(
																R.drawable.ic_crumbsup_sunken));
										crumb.crumbsUpStatus = true;
										crumbsUp.setTag("on");

										int crumbCount = Integer.parseInt((String) crumbsUp.getText()) + 1;
										setCrumbCount(crumbCount);
										crumbsUp.setText("" + crumbCount);
										crumb.crumbsUpCount = "" + crumbCount;

									}
								});

							} else if (crumbsUp.getTag() == "off") {

								crumb.crumbsUpStatus = true;
								// The request is sent through a fresh Crumb, built before the icon
								// changes; both branches call the same crumbsUp method with the
								// crumb id.
								final Crumb requestCrumb = new Crumb(activity);
								crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										null,
										activity.getResources().getDrawable(
												R.drawable.ic_crumbsup_sunken));
								requestCrumb.crumbsUpStatus = true;
								crumbsUp.setTag("on");

								crumbCount = getCrumbCount() + 1;
								setCrumbCount(crumbCount);

								requestCrumb.crumbsUp(crumbID, new CrumbsResponse() {
									@Override
									public void onSuccess() {
										super.onSuccess();
									}

									@Override
									public void onFailure(int statusCode,
											String response) {
										// Undoes the increase. For example, a button showing "6"
										// goes back to 5, and the tag, icon and status return to
										// "off".
										super.onFailure(statusCode, response);

										crumbsUp.setTag("off");

										crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
												null,
												null,
												null,
												activity.getResources()
														.getDrawable(
																R.drawable.ic_crumbsup_dark));
										crumb.crumbsUpStatus = false;
										int crumbCount = Integer.parseInt((String) crumbsUp.getText()) - 1;
										setCrumbCount(crumbCount);
										crumbsUp.setText("" + crumbCount);
										crumb.crumbsUpCount = "" + crumbCount;

									}
								});

							}
							// The button text is written here, after the optimistic change; onFailure writes it
							// back.
							crumbsUp.setText("" + getCrumbCount());
							crumb.crumbsUpCount = "" + getCrumbCount();

						}
					}
				});

				// The image and the comments button both open CrumbView with this row's crumb
				// under "Crumb"; CLEAR_TOP is set on the intent.
				crumbPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent crumbIntent = new Intent(activity,
								CrumbView.class);
						crumbIntent.putExtra("Crumb", crumb);

						crumbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
						activity.startActivity(crumbIntent);

					}

				});
				// The avatar and the creator name both open the creator's profile under "userID".
				userProfileDisplayPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						 Intent userIntent = new Intent(activity,
						 UserProfileFragmentActivity.class);
						 userIntent.putExtra("userID", requestUserID);

						activity.startActivity(userIntent);
					}
				});

				crumbCreator.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent userIntent = new Intent(activity,
								UserProfileFragmentActivity.class);
						userIntent.putExtra("userID", requestUserID);

						activity.startActivity(userIntent);
					}

				});

				commentsButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent crumbIntent = new Intent(activity,
								CrumbView.class);
						crumbIntent.putExtra("Crumb", crumb);

						crumbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
						activity.startActivity(crumbIntent);

					}
				});

				// Opens the followed user's profile rather than the creator's.
				userHeaderLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String uID = crumb.followingUser.getID();
						Intent userIntent = new Intent(activity,UserProfileFragmentActivity.class);
						userIntent.putExtra("userID", uID);

						activity.startActivity(userIntent);

					}
				});
				// A flag that matches neither key leaves the row built but never added.
				if (flag == CRUMB_UPS) {

					fragmentCrumbsUpLinearLayout.addView(rowView);

				}

				else if (flag == CREATED_CRUMBS) {

					fragmentCreatedCrumbLinearLayout.addView(rowView);

				}

			}

		}

		else {
			Toast.makeText(activity,
					"No crumbs.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Must be called before onCreateView runs; returns the key just stored.
	 */
	public int setRequestKey(int key) {
		requestKey = key;
		return requestKey;
	}

	public int getRequestKey() {

		return requestKey;
	}


	/**
	 * Stores the count and returns the value just stored.
	 */
	public int setCrumbCount(int crumbCount) {

		_crumbCount = crumbCount;
		return _crumbCount;
	}

	public int getCrumbCount() {

		return _crumbCount;

	}
}
