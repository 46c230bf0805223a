/*
 * Binds a list of User objects to rows inflated from user_list_item, one row per position of the
 * backing list. getView fills in the name, follower count, location and avatar, then sets two
 * listeners. The follow button toggles following through a User built from the row's ID. The name
 * area opens UserProfileFragmentActivity with that ID under the "userID" extra. The button's tag
 * ("followed" or "unfollow") is the state a click reads, so getView sets it on every bind, and
 * each success callback flips it together with the text and selection.
 */
package com.gardavia.util.UserListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class UserListAdapter extends ArrayAdapter<User> {

	// users
	public ArrayList<User> users;
	BitmapFactory bitmapFactory = new BitmapFactory();
	// view lookup cache
	public SmartImageView user_avatar;
	public Activity activity;
	public Context c;

	public String userID;

	View.OnClickListener unFollowClickListener;

	View.OnClickListener followClickListener;

	public UserListAdapter(Context context, int textViewResourceId,
			ArrayList<User> objects, Object activity) {
		// The resource indicates how to draw the items
		// The resource is a layout file
		super(context, textViewResourceId, objects);
		// ArrayAdapter keeps this same list reference, so the follow callbacks write into the User
		// objects the adapter draws from.
		this.users = objects;
		// The caller must pass an Activity, or this cast throws ClassCastException; toasts and the
		// profile intent both rely on it.
		this.activity = (Activity) activity;
		this.c = context;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view = v;
		final User user = users.get(position);

		// A recycled row keeps its old tag and listeners, which is why every field and both
		// listeners are set again below instead of only on inflate.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.user_list_item, parent, false);
		}

		TextView username = (TextView) view.findViewById(R.id.username);
		SmartImageView userDisplayPic = (SmartImageView) view
				.findViewById(R.id.userProfileDisplayPic);
		TextView followersCount = (TextView) view
				.findViewById(R.id.followersCount);
		TextView location = (TextView) view.findViewById(R.id.userLocation);
		final Button followStatusBtn = (Button) view.findViewById(R.id.followBtn);

		// The placeholder is decoded from resources on every bind and shown until SmartImageView
		// loads displayPicture over it.
		Bitmap icon = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.bg_white_rounded);
		// Getting data from user object

		if (userDisplayPic != null) {
			userDisplayPic.setImageBitmap(icon);
		}
		else
		{
			userDisplayPic.setImageBitmap(userDisplayPic.getDrawingCache());
		}
		username.setText(user.fullName);
		followersCount.setText(user.followersCount + " followers");

		userDisplayPic.setImageUrl(user.displayPicture);

		// VISIBLE has to be restored on the other branch because a recycled row may have been
		// hidden for an earlier user with no location.
		if (user.location == null) {
			location.setVisibility(View.GONE);
		} else {
			location.setVisibility(View.VISIBLE);
			location.setText(user.location);
		}
		final String userID=user.getID();
		final boolean followStatus = user.followStatus;
		// Example: a user with followStatus true shows "Following", selected, with tag "followed",
		// so the next click takes the unfollow branch.
		if (followStatus) {
			followStatusBtn.setText("Following");
			followStatusBtn.setTag("followed");
			followStatusBtn.setSelected(true);
		} else {
			followStatusBtn.setText("Follow");
			followStatusBtn.setTag("unfollow");
			followStatusBtn.setSelected(false);
		}
		
		followStatusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The check gets the row's ID and the session user's ID; if the static
				// permissionStatus flag reads true afterward, the click only shows a toast and
				// sends no request.
				UserValidator.getPermission(user.getID(),CrumbsSession.getUserID());
				if(UserValidator.permissionStatus)
				{
					Toast.makeText(activity,"You almost fooled us there :)" ,Toast.LENGTH_SHORT).show();
				}
				else
				{
					final String u = user.fullName;
					
					// The tag is compared with ==, which matches because every tag value is set
					// from the same string literals in this class.
					if (followStatusBtn.getTag() == "followed") {
						try 
						{
							// The request goes through a new User built from the ID. Its callback
							// updates this button and the row's user's followStatus.
							final User user=new User(userID,activity);
							user.unfollow(new CrumbsResponse() {
		
								@Override
								public void onSuccess() {
									followStatusBtn.setText("Follow");
									followStatusBtn.setSelected(false);
									followStatusBtn.setTag("unfollow");
		
									// Writing back through the captured position keeps the model
									// in step, so a later rebind of this row draws the new state.
									users.get(position).followStatus = false;
									Toast.makeText(activity,"unfollowed -" + u,Toast.LENGTH_SHORT).show();
									super.onSuccess();
								}
							});
						} catch (IOException | JSONException e) {
						}
		
					}
					else
					{
						try 
						{
							final User user=new User(userID,activity);
							user.follow(new CrumbsResponse() {
		
								@Override
								public void onSuccess() {
									followStatusBtn.setText("Following");
									followStatusBtn.setSelected(true);
									followStatusBtn.setTag("followed");
		
									users.get(position).followStatus = true;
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
		RelativeLayout userNameRowClick = (RelativeLayout) view.findViewById(R.id.userDetailLayout);
		// The row's user is captured by the closure, so the profile opened is the one bound at
		// this position.
		userNameRowClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uID = user.getID();
				Intent userIntent = new Intent(activity,
						UserProfileFragmentActivity.class);
				userIntent.putExtra("userID", uID);
				activity.startActivity(userIntent);
			}
		});
		return view;

	}

}
