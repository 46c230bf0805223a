/*
 * Runs after a Twitter sign-up. It asks for two choices and an Instagram user name, sends them
 * with User.addTwitterDetails, and on success opens HomeActivity for the user id that came in the
 * starting intent.
 */
package com.gardavia.main.account.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;

import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * After a Twitter sign-up: whether to follow Crumbs and tweet crumbs, and the Instagram user name.
 */
@ContentView(R.layout.twitter_details)
public class TwitterDetails extends RoboSherlockActivity {

	@InjectView(R.id.followCrumbs)
	CheckBox followCrumbs;

	@InjectView(R.id.tweetCrumbs)
	CheckBox tweetCrumbs;

	@InjectView(R.id.instagramUserName)
	EditText instagramUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefilled from the extra, so the user only has to correct it.
		instagramUserName.setText(getIntent().getStringExtra("instagramUserName"));
	}

	public void onClick_done(View v) {
		// The checkboxes are sent as the strings "true" or "false".
		new User().addTwitterDetails(String.valueOf(followCrumbs.isChecked()),
				String.valueOf(tweetCrumbs.isChecked()), instagramUserName.getText().toString(), this,
				new CrumbsResponse() {
					@Override
					public void onSuccess(JSONObject response) {
						Intent intent = new Intent(TwitterDetails.this, HomeActivity.class);
						// Home gets the user id from this screen's own starting intent; this
						// screen then finishes so Back does not return to it.
						intent.putExtra("userID", getIntent().getStringExtra("userID"));
						startActivity(intent);
						finish();
					}
				});
	}
}
