/*
 * Account screen. onCreate reads the stored user id from the "CRUMBS" preferences, registers this
 * activity and user with CrumbsSession, and shows the session's handler name. onClick_logout
 * removes the stored tokens and flags, unregisters from GCM, clears the session registration id,
 * then opens SplashScreen and closes this screen.
 */
package com.gardavia.main.crumb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.main.SplashScreen;
import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.User;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.account)
public class AccountInfo extends RoboSherlockActivity {

	String prefLoggedUserID;
	
	@InjectView(R.id.userName) TextView userName;
	
	User user = new User();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences settings = getSharedPreferences("CRUMBS",
				Context.MODE_PRIVATE);

		// Yields an empty string when no user id is stored.
		prefLoggedUserID = settings.getString("USER_ID", "");

		// Setting Current Activity to the top of the stack
		CrumbsSession.pushActivity(AccountInfo.this);
		
		CrumbsSession.setUser(prefLoggedUserID, AccountInfo.this);
		
		try {
			new User(prefLoggedUserID, AccountInfo.this);
			
			// The name shown comes from CrumbsSession, which setUser filled above.
			userName.setText(CrumbsSession.getUserHandlerName());
		} catch (IOException e) {
			
		} catch (JSONException e) {
		}
		
	}

	public void onClick_logout(View v) {
		
		final SharedPreferences settings = getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("OAUTH_TOKEN");
		editor.remove("OAUTH_TOKEN_SECRET");
		editor.remove("USER_ID");
		editor.remove("logged");
		editor.remove("DEMO");
		// commit writes synchronously, so the removals are saved before SplashScreen starts.
		editor.commit();

		GCMRegistrar.unregister(this);
		// Clears the session's copy of the registration id to match the GCM unregister.
		CrumbsSession.setRegId("");

		Intent loginIntent = new Intent(this, SplashScreen.class);
		startActivity(loginIntent);
		// Finishing removes this screen, so Back does not return to the account view after logout.
		finish();

	}
}
