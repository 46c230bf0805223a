/*
 * Binds each Crumb in the backing list to a row inflated from home_crumbs_view, filling its text
 * and images and attaching click handlers. The crumbs-up button toggles optimistically. It flips
 * the icon, the tag and the crumb's status, adjusts the shared _crumbCount, writes the new count
 * to the button and the crumb, and then sends the request through a new Crumb. Its onFailure
 * handler flips everything back. Other clicks open CrumbView with the crumb, or open
 * UserProfileFragmentActivity with a user id. _crumbCount is a single field shared by every row,
 * so each click reloads it from that row's button text before changing it.
 */
package com.gardavia.util.UserListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavia.main.R;
import com.gardavia.main.crumb.CrumbView;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.plugins.UserValidator;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class CrumbsViewAdapter extends ArrayAdapter<Crumb> {

	/**
	 * The same list handed to ArrayAdapter; getView indexes it by position.
	 */
	public ArrayList<Crumb> crumbs;
	public Activity activity;
	public Context c;
	public SmartImageView user_avatar;
	public Crumb crumb = new Crumb();
	public OnClickListener unCrumbListener = null;
	public OnClickListener crumbUpListener = null;
	/**
	 * Scratch count shared by all rows; only meaningful during one crumbs-up click, after it has
	 * been seeded from that button's text.
	 */
	private int _crumbCount;
	ImageView userImage;
	SmartImageView userDP;
	TextView crumbCreator;

	/**
	 * The last argument must be an Activity, or the cast below throws ClassCastException; it is
	 * used for animations, resources and starting activities.
	 */
	public CrumbsViewAdapter(Context context, int textViewResourceId,
			ArrayList<Crumb> objects, Object object) {
		super(context, textViewResourceId, objects);
		c = context;
		crumbs = objects;
		activity = (Activity) object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated; a recycled convertView is reused as is, so every value and
		// listener below is set again on each call to match the crumb at this position.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.home_crumbs_view, parent, false);
			SmartImageView crumbPic = (SmartImageView) convertView
					.findViewById(R.id.crumbImage);
			Bitmap icon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.bg_white_rounded);
			crumbPic.setImageBitmap(icon);

		}

		// Declare and define views
		Crumb crumb = crumbs.get(position);
		// Views are looked up on every call, so a recycled row is fully rebound to the current
		// crumb.
		TextView username = (TextView) convertView.findViewById(R.id.username);
		TextView crumbText = (TextView) convertView.findViewById(R.id.crumbText);
		SmartImageView crumbPic = (SmartImageView) convertView
				.findViewById(R.id.crumbImage);
		SmartImageView userPic = (SmartImageView) convertView
				.findViewById(R.id.userDisplayPicture);
		TextView crumbCreator = (TextView) convertView
				.findViewById(R.id.crumbCreator);
		TextView crumbCategory = (TextView) convertView
				.findViewById(R.id.crumbCategory);

		TextView prettyDate = (TextView) convertView
				.findViewById(R.id.prettyDate);
		TextView location = (TextView) convertView.findViewById(R.id.location);
		final Button crumbsUp = (Button) convertView
				.findViewById(R.id.crumbsUp);

		TextView followersCount = (TextView) convertView
				.findViewById(R.id.followersCount);
		RelativeLayout userHeaderLayout = (RelativeLayout) convertView
				.findViewById(R.id.userHeaderLayout);

		Bitmap icon = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.bg_white_rounded);
		Button commentsButton = (Button) convertView
				.findViewById(R.id.commentButton);

		crumbPic.setImageBitmap(icon);
		if (crumbPic == null) {

			userPic.setImageBitmap(icon);
		} else

		{

			userPic.setImageBitmap(crumbPic.getDrawingCache());

			// crumbsUpCount and commentsCount are strings; crumbsUpCount must stay a plain
			// integer, because the crumbs-up click parses the button text with Integer.parseInt.
			crumbText.setText(crumb.text);
			crumbPic.setImageUrl(crumb.crumbImageLR);
			crumbPic.startAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.fadein));
			crumbCategory.setText(crumb.categoryName);
			userPic.setImageUrl(crumb.userImage);
			crumbCreator.setText(crumb.user.fullName);
			// A prettyDate of "X" is shown as "X ago ".
			prettyDate.setText(crumb.prettyDate + " ago ");
			location.setText(crumb.location);
			crumbsUp.setText(crumb.crumbsUpCount);
			commentsButton.setText(crumb.commentsCount);
		}
		// Copied into a final local so the anonymous click listener can capture this row's id.
		final String crumbID = crumb.id;

		// The header is shown only when followingUser is set; as a GONE view it takes no clicks,
		// so its listener below, which reads followingUser, fires only for shown headers.
		if (crumb.followingUser != null) {
			username.setText(crumb.followingUser.fullName);
			followersCount.setText(crumb.followingUser.followersCount
					+ " followers");
			userHeaderLayout.setVisibility(View.VISIBLE);
		} else {
			username.setText(" ");
			userHeaderLayout.setVisibility(View.GONE);
		}
		// The creator's id, used both for the permission check and for the profile intents below.
		final String requestUserID = crumb.user.getID();
		// The tag mirrors crumbsUpStatus: "on" goes with the sunken icon and "off" with the dark
		// one. Later checks compare the tag with ==, which matches only because setTag always
		// receives these same string literals.
		if (crumb.crumbsUpStatus) {

			crumbsUp.setTag("on");

			crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					getContext().getResources().getDrawable(
							R.drawable.ic_crumbsup_sunken));

		} else {

			crumbsUp.setTag("off");
			crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					getContext().getResources().getDrawable(
							R.drawable.ic_crumbsup_dark));
		}
		crumbsUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Seeds the shared count from this button. For example, text "12" with tag "on"
				// gives 11, so the button and crumb.crumbsUpCount become "11". Non-numeric text
				// throws NumberFormatException.
				int crumbCount = Integer.parseInt((String) crumbsUp.getText());
				setCrumbCount(crumbCount);

				String loggedUserID = CrumbsSession.getUserID();

				// getPermission sets the static UserValidator.permissionStatus, which is read on
				// the next line; when it is true, only a toast is shown and nothing changes.
				UserValidator.getPermission(requestUserID, loggedUserID);
				if (UserValidator.permissionStatus) {
					Toast.makeText(activity,
							"We know you like your crumbs!", Toast.LENGTH_SHORT).show();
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
					
					
					
					// The request goes through a fresh Crumb built on the activity, not through
					// the list's crumb.
					final Crumb requestCrumb = new Crumb(activity);
					requestCrumb.crumbsUp(crumbID, new CrumbsResponse() {
						@Override
						public void onSuccess() {
							super.onSuccess();

						}

						@Override
						public void onFailure(int statusCode, String response) {
							// Undoes the optimistic change from the button's current text, which
							// already shows the lowered value. For example, "11" becomes 12, and
							// that count is written to the button and the crumb.
							super.onFailure(statusCode, response);
							crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									null,
									activity.getResources().getDrawable(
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
					final Crumb requestCrumb = new Crumb(activity);
					crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							activity.getResources().getDrawable(
									R.drawable.ic_crumbsup_sunken));
					// Only this branch marks the request Crumb's status before calling crumbsUp;
					// both branches call the same crumbsUp method with the crumb id.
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
						public void onFailure(int statusCode, String response) {
							// Undoes the optimistic change. For example, a button showing "13"
							// after the increase goes back to 12, and the tag and icon return to
							// "off" and dark.
							super.onFailure(statusCode, response);

							crumbsUp.setTag("off");

							crumbsUp.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									null,
									activity.getResources().getDrawable(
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

		// Both the image and the comments button open CrumbView with the crumb under the "Crumb"
		// extra, which requires Crumb to be Serializable or Parcelable.
		crumbPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent crumbIntent = new Intent(activity, CrumbView.class);
				crumbIntent.putExtra("Crumb", crumb);

				crumbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				activity.startActivity(crumbIntent);

			}

		});

		// The avatar and the creator name both open the creator's profile, passing requestUserID
		// under "userID".
		userPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		Intent userIntent = new Intent(activity, UserProfileFragmentActivity.class);
				userIntent.putExtra("userID", requestUserID);

				activity.startActivity(userIntent);
			}
		});

		crumbCreator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				 Intent userIntent = new Intent(activity, UserProfileFragmentActivity.class);
				
				userIntent.putExtra("userID", requestUserID);

				activity.startActivity(userIntent);
				
			}

		});

		commentsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent crumbIntent = new Intent(activity, CrumbView.class);
				crumbIntent.putExtra("Crumb", crumb);

				crumbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				activity.startActivity(crumbIntent);
				
			}
		});
		
		// Opens the followed user's profile, not the creator's.
		userHeaderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String uID = crumb.followingUser.getID();
				 Intent userIntent = new Intent(activity, UserProfileFragmentActivity.class);
					userIntent.putExtra("userID", uID);

				activity.startActivity(userIntent);
				
			}
		});
		return convertView;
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
