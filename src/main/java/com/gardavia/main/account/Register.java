/*
 * An Android sign-up screen that collects full name, username, password and email (prefilled with
 * the first Google account's name). It sends them, with the device's last known coarse location
 * and any Twitter OAuth token, through User, and the reply comes back through a CrumbsResponse
 * callback. On success it clears the stored "CRUMBS" login keys, logs in with OAuth, reads USER_ID
 * back from those preferences, opens HomeActivity and registers for GCM push. On failure it turns
 * per-field "valid" flags in the JSON reply into EditText errors. Both menu items call CrumbReg,
 * which copies the views into the String members before formValidation reads them.
 */
package com.gardavia.main.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.PreLoginActivity;
import com.gardavia.main.R;
import com.gardavia.main.account.facebook.LoginButton;
import com.gardavia.main.account.facebook.SessionEvents;
import com.gardavia.main.account.twitter.PrepareRequestTokenActivity;
import com.gardavia.notify.Notify;
import com.gardavia.plugins.RoboSherlockFragmentActivity;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.OAuth;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.maps.GeoPoint;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.account_registration)
public class Register extends RoboSherlockFragmentActivity {

	@InjectView(R.id.twitterReg)
	Button twitterReg;
	@InjectView(R.id.fbLogin)
	TextView fbLoginButton;
	@InjectView(R.id.registerTitle)
	TextView registerTitle;
	@InjectView(R.id.registerTitle)
	TextView regTitle;
	@InjectView(R.id.username)
	EditText userName;
	@InjectView(R.id.fullname)
	EditText fullName;
	@InjectView(R.id.email_id)
	EditText emailId;
	@InjectView(R.id.password)
	EditText password;

	/**
	 * CrumbReg fills these from the views; formValidation reads user_name, paswd and eId from
	 * here, not from the EditTexts.
	 */
	public String pNo, user_name, paswd, cCode, full_name, eId, reg;
	public String token, image_url, fbId = null;
	private Facebook mFacebook;
	private LoginButton mLoginButton;
	/**
	 * The social_* values are only set when login is "twitter" (social_id is never set in this
	 * class), so other registrations pass them to User as null.
	 */
	private String login, social, social_id, social_oauth_token, social_oauth_token_secret;
	/**
	 * Start at 0.0 and only change when UserLocation finds a last known fix.
	 */
	double lat, lon;
	public String fbUserName;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Static and shared: onBackPressed, onKeyDown and every failure path of LoginDialogListener
	 * cancel this same dialog.
	 */
	public static ProgressDialog dialog;
	String[] permissions = new String[] {"publish_stream", "user_photos", "publish_checkins", "photo_upload" };
	public String _userID;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new ProgressDialog(this);
		EasyTracker.getInstance().setContext(this);
		// The "login" extra must be present, or getExtras()/toString() throws
		// NullPointerException; with "twitter", "token" and "secret" are required the same way.
		login = getIntent().getExtras().getString("login").toString();
		// getEmailId stores the Google account name in eId as a side effect, which is what the
		// next line shows; with no account it stays null and the field is left empty.
		getEmailId();
		emailId.setText(eId);
		// The user already came through Twitter, so the Twitter button and title are hidden and
		// the OAuth pair is kept for the User call.
		if (login.equals("twitter")) {
			String token = getIntent().getExtras().getString("token")
					.toString();
			String secret = getIntent().getExtras().getString("secret")
					.toString();
			social = "twitter";
			social_oauth_token = token;
			social_oauth_token_secret = secret;
			twitterReg.setVisibility(View.GONE);
			regTitle.setVisibility(View.GONE);
		}
		// UserLocation returns false only when lookup threw inside its inner try, and then the
		// coordinates are forced to 0,0; a NullPointerException outside that try is reported here
		// and leaves lat/lon as they were.
		try {
			if (!UserLocation()) {
				lat = new Double(0);
				lon = new Double(0);
			}
		} catch (NullPointerException e) {

			BugSenseHandler.sendExceptionMessage("Registration",
					"get Location", e);
		}
	}

	// start the Twitter request-token flow for registration
	public void onClick_twitterReg(View v) {
		Intent i = new Intent(getApplicationContext(),
				PrepareRequestTokenActivity.class);
		i.putExtra("actionCall", "register");
		// Coordinates travel as strings, e.g. 0.0 becomes "0.0".
		i.putExtra("latitude", String.valueOf(lat));
		i.putExtra("longitude", String.valueOf(lon));
		i.putExtra("email",emailId.getText().toString() );
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (dialog != null)
			dialog.cancel();
	}

	/**
	 * Returns the first Google account's name and caches it in eId, or returns null without
	 * touching eId.
	 */
	public String getEmailId() {
		AccountManager am = AccountManager.get(this);
		Account acc = getAccount(am);
		if (acc != null && acc.name != null) {
			eId = acc.name;
			return eId;
		} else {
			return null;
		}
	}

	public void onClick_Register() {
		CrumbReg();
	}

	/**
	 * Also returns true when no enabled provider matches or no last location exists, leaving
	 * lat/lon unchanged. The GeoPoint uses microdegrees: latitude 45.5 becomes 45500000.
	 */
	public Boolean UserLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		String strLocationProvider = lm.getBestProvider(criteria, true);
		if (strLocationProvider != null) {
			try {
				location = lm.getLastKnownLocation(strLocationProvider);
				if (location != null) {
					lon = location.getLongitude();
					lat = location.getLatitude();
					p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("Registration ",
						"get location", e);
				return false;
			} catch (NullPointerException e) {

				return false;
			}
		}
		return true;
	}

	private static Account getAccount(AccountManager accountManager) {
		// Takes the first "com.google" account; an empty array yields null.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * The checks run in order and stop at the first failing field, so only one error is shown at a
	 * time: a full name "Al" (2 chars) fails before the username is looked at. Passwords of 1 to 5
	 * characters fail, so 6 is the shortest accepted. It must run after CrumbReg has filled
	 * user_name, paswd and eId, or those reads throw NullPointerException.
	 */
	public Boolean formValidation() {
		Boolean valid = true;
		if (fullName.length() == 0) {
			fullName.setError("Required field");
			valid = false;
		} else if (fullName.length() <= 2 && fullName.length() > 0) {
			fullName.setError("Name should be more than 2 characters.");
			valid = false;
		} else if (user_name.length() == 0) {
			userName.setError("Required field");
			valid = false;
		} else if (user_name.length() < 3 && user_name.length() > 0) {
			userName.setError("Username should be a minimum of 3 characters.");
			valid = false;
		} else if (paswd.length() == 0) {
			password.setError("Required");
			valid = false;
		} else if (paswd.length() > 0 && paswd.length() <= 5) {
			password.setError("Too short, minimim 5 characters");
			valid = false;
		} else if (eId.length() == 0) {
			emailId.setError("Required");
			valid = false;
		}
		return valid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items 0 (text) and 1 (icon) both go to onClick_Register in onOptionsItemSelected.
		menu.add(0, 0, 0, "Done").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 1, "").setIcon(R.drawable.ic_action_done)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			onClick_Register();
			return true;
		case 1:
			onClick_Register();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Clearing these keys first means the USER_ID read after the post-registration login can only
	 * come from that login, not from an older session.
	 */
	public void TokenCleaner() {
		// remove any stored CRUMBS login tokens
		final SharedPreferences settings = getSharedPreferences("CRUMBS",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("OAUTH_TOKEN");
		editor.remove("OAUTH_TOKEN_SECRET");
		editor.remove("USER_ID");
		editor.remove("logged");
		editor.remove("DEMO");
		editor.commit();
	}

	GeoPoint p;
	String name;

	private void CrumbReg() {
		Toast.makeText(this, "Just a sec ... ", Toast.LENGTH_SHORT).show();
		full_name = fullName.getText().toString();
		user_name = userName.getText().toString();
		paswd = password.getText().toString();
		eId = emailId.getText().toString();

		if (formValidation()) {
			final ProgressDialog pd = new ProgressDialog(getApplicationContext());
			// Constructing User hands over the form data and location together with this callback;
			// the two methods below handle the server's reply.
			new User(full_name, user_name, paswd, eId, pNo, cCode, lat, lon,
					social_oauth_token, social_oauth_token_secret, social,
					social_id, this, new CrumbsResponse() {
						@Override
						public void onSuccess(JSONObject response) {
							// registration succeeded, log the new user in
							TokenCleaner();
							OAuth oauthUserLogin = new OAuth();
							try {
								// The login outcome is read back from the "CRUMBS" preferences
								// rather than from a return value, so this call must finish before
								// the getString below.
								oauthUserLogin.userAuthentication(user_name,
										paswd, Register.this);
								// change main activity to logged in version
								SharedPreferences settings = getSharedPreferences(
										"CRUMBS", MODE_PRIVATE);

								// "" if authentication stored no USER_ID: the login failed.
								String prefLoggedUserID = settings.getString(
										"USER_ID", "");
								if (prefLoggedUserID.length() == 0)
									throw new IOException("Login after registration failed");
								Intent intent = new Intent(Register.this,
										HomeActivity.class);
								intent.putExtra("userID", prefLoggedUserID);
								CrumbsSession.setRefreshTrue();
								CrumbsSession.setUserName(user_name);
								Log.d("userID", String.valueOf(prefLoggedUserID));
								pd.cancel();
								startActivity(intent);
								// Push registration runs after HomeActivity is started and before
								// this screen finishes.
								registerDevice();
								finish();
							} catch (IOException | JSONException e) {
								Toast.makeText(Register.this,
										"Account created! Please log in.",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(int statusCode, String response) {
							try {
								Log.d("response", String.valueOf(response));

								try {
									// The Gson parse only checks that the reply is JSON: malformed
									// text throws JsonParseException, caught by the outer try as a
									// network error, before org.json parses it again to read the
									// fields.
									JsonParser jsonParser = new JsonParser();
									jsonParser.parse(response);
									JSONObject json = (JSONObject) new JSONTokener(
											response).nextValue();
									// All four field objects must be in the reply, or
									// getJSONObject throws JSONException, which is reported and
									// marks no field.
									JSONObject fullNameField = json
											.getJSONObject("full_name");
									JSONObject usernameField = json
											.getJSONObject("username");
									JSONObject passwordField = json
											.getJSONObject("password");
									JSONObject emailField = json
											.getJSONObject("email_address");

									if (!(Boolean) fullNameField.get("valid")) {
										fullName.setError("Oops! Enter again.");
									}
									if (!(Boolean) usernameField.get("valid")) {
										userName.setError("Wrong username. Enter again.");
									}
									if (!(Boolean) passwordField.get("valid")) {
										password.setError("Wrong password. Try again!");
									}
									if (!(Boolean) emailField.get("valid")) {
										emailId.setError("Email exists or wrong email id");
									}
									Log.d("Failure", "failure");
									Log.d("response", response);

								} catch (JSONException e1) {
									e1.printStackTrace();
									BugSenseHandler.sendExceptionMessage(
											"Facebook ", "Registration", e1);
								}

							}
							catch (JsonParseException e) {
								Toast.makeText(Register.this,
										"Network error! Registration failed",
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		} else {
			Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Passes Facebook dialog results to SessionEvents and, on error or cancel, dismisses the
	 * shared progress dialog.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			dialog.cancel();
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			dialog.cancel();
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
			dialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back goes explicitly to PreLoginActivity, stops the progress dialog and any running
		// fbReg task, and returning true consumes the key so the default back handling does not
		// run too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent preloginIntent = new Intent(this, PreLoginActivity.class);
			startActivity(preloginIntent);
			if (dialog != null)
				dialog.cancel();
			if (fbReg != null)
				fbReg.cancel(true);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	public AsyncTask fbReg;
	private String fbResponse;

	protected void registerDevice() {
		// These GCMRegistrar checks throw if the device or manifest cannot use GCM, so
		// registration stops there.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String senderID = "YOUR_GCM_SENDER_ID";
		Notify notify = new Notify(getApplicationContext());
		GCMRegistrar.register(this, senderID);
		// Registration is asynchronous, so this may still return an empty id right after
		// register().
		String regId = GCMRegistrar.getRegistrationId(this);
		String addedReg = CrumbsSession.getRegId();
		// Notify is only told about an id that differs from the one kept in CrumbsSession, so a
		// repeat registration does not activate notifications twice.
		if (!regId.equals(addedReg)) {
			CrumbsSession.setRegId(regId);
			notify.ActivateNotification(regId, this);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is paired: it starts here and stops in onStop.
		EasyTracker.getInstance().activityStart(this);
}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
