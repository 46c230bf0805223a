/*
 * Two button handlers send a signed-out user on: each starts Login or Register and finishes this
 * screen, so Back from there does not return here.
 */
package com.gardavia.main;

import android.content.Intent;
import android.view.View;

import com.gardavia.main.account.Login;
import com.gardavia.main.account.Register;
import com.gardavia.plugins.RoboSherlockActivity;

import roboguice.inject.ContentView;

/**
 * The way in for a user who is not logged in: log in or sign up.
 */
@ContentView(R.layout.pre_login)
public class PreLoginActivity extends RoboSherlockActivity {

	public void onClick_login(View v) {
		startActivity(new Intent(this, Login.class));
		finish();
	}

	public void onClick_signUp(View v) {
		Intent regIntent = new Intent(this, Register.class);
		// Register gets login=nonFb, the same value the test helpers pass when they open it this
		// way.
		regIntent.putExtra("login", "nonFb");
		startActivity(regIntent);
		finish();
	}
}
