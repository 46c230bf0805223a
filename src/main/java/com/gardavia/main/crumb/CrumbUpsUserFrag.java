/*
 * Fetches the users who upped the crumb shown by the host and adds up to four avatars to a layout.
 * Tapping any avatar opens CrumbsUpUserActivity for that crumb id. The host must be a CrumbView
 * with crumbDetails set, because the id is read from it before inflation. The avatars are added
 * inside the response callback, into the layout this method has already inflated.
 */
package com.gardavia.main.crumb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CrumbUpsUserFrag extends Fragment {

	private View view;
	ArrayList<User> users = new ArrayList<User>();
	TextView commentCreator, commentContext, commentPrettyDate;
	SmartImageView userimagePic;
	ListView usersListView;
	Crumb crumb;
	public String comment;
	Activity activity;
	TextView textCounter;
	public String crumbID;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		Crumb crumbDetails = ((CrumbView) getActivity()).crumbDetails;

		this.crumbID = crumbDetails.id;
		view = inflater.inflate(R.layout.crumb_up_users_frag, container, false);
		final LinearLayout crumbsUpUsersLinerLayout = (LinearLayout) view
				.findViewById(R.id.crumbsUpUserlayout);
		try {
			crumb = new Crumb(crumbID, activity);
			crumb.getCrumbsUpUsersDP(new CrumbsResponse() {
				@Override
				public void onSuccess() {
					// An empty user list only logs a message and adds nothing.
					if (crumb.users.size() != 0) {
						users = crumb.users;
						int noOfUsers = users.size();
						// At most four avatars are shown.
						if (noOfUsers > 4)
							noOfUsers = 4;

						// Example: seven users give four avatars, and two users give two.
						for (int i = 0; i < noOfUsers; i++) {

							View innerItem = inflater
									.inflate(R.layout.crumb_up_user_item,
											container, false);
							userimagePic = (SmartImageView) innerItem
									.findViewById(R.id.userProfileDisplayPic);
							String userProfilePic;
							userProfilePic = users.get(i).displayPicture;
							userimagePic.setImageUrl(userProfilePic);
							// Every avatar opens the same list for the crumb, whichever user was
							// tapped.
							userimagePic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent crumbsUpUserIntent = new Intent(
											CrumbUpsUserFrag.this.activity,
											CrumbsUpUserActivity.class);
									crumbsUpUserIntent.putExtra("crumbID",
											crumbID);
									startActivity(crumbsUpUserIntent);
								}
							});
							crumbsUpUsersLinerLayout.addView(innerItem);
						}

					} else {
						Log.d("Comments", "No comments");
					}

				}

				// A failed request is logged and adds no avatars.
				public void onFailure(int statusCode, String response) {
					Log.d("response", response);
				}
			});
		} catch (IOException e) {

		} catch (JSONException e) {

		}

		return view;
	}
}
