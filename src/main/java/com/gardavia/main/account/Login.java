/*
 * Signs the user in with a username and password and sends them to HomeActivity. On a click the
 * fields are read, checked for emptiness, the stored tokens are cleared, and
 * OAuth.userAuthentication runs on the calling thread. Success is then read back from the "CRUMBS"
 * preferences, and on success the device is registered for push messages. The menu opens
 * registration, the back key returns to PreLoginActivity, and the Twitter button sends the last
 * known coordinates and the first Google account name.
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
import android.os.Bundle;
import android.text.util.Linkify;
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
import com.gardavia.main.account.twitter.PrepareRequestTokenActivity;
import com.gardavia.notify.Notify;
import com.gardavia.plugins.RoboSherlockFragmentActivity;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.OAuth;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.account_login)
public class Login extends RoboSherlockFragmentActivity {
	/**
	 * Null until UserLocation finds a last known fix.
	 */
	Double lat, lon;
	@InjectView(R.id.username)
	EditText username;
	
	@InjectView(R.id.password)
	EditText password;
	
	@InjectView(R.id.loginBtn)
	Button  loginBtn;

	@InjectView(R.id.forgotPassword)
	TextView forgotPassword;
	
	
	/**
	 * Snapshot of the two fields, taken on each click before validation.
	 */
	String uname,pswd;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserLocation();
			
		//use this link to activate forgot password link
		forgotPassword.setText("Recover password");
		Pattern pattern = Pattern.compile("Recover password");
		Linkify.addLinks(forgotPassword, pattern, "http://api.sample-app.example/reset/password/");
		
		// Prefills the username when the session holds a handler name.
		String userN = CrumbsSession.getUserHandlerName();
		  if(userN!=null)
		     username.setText(userN);
		
		 loginBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
						uname=username.getText().toString();
						pswd = password.getText().toString();
						userAuthentication();
			  		}
			  	});
		
	}	
	//Login Form validation
	public Boolean formValidation(){
		// Only one error is shown at a time: with both fields empty, only the username gets the
		// error, because the password check is an else-if.
		Boolean state = true;
		if (uname.length() == 0) {
			username.setError("required field ");
			state = false;	
		}else if (pswd.length() == 0) {
			password.setError("required field ");
			state = false;	
		}
		return state;
	}
	//authentication
	public void userAuthentication(){
		if(formValidation()){
			OAuth oauthUserLogin = new OAuth();
			ProgressDialog dialogLoading = new ProgressDialog(this);
			try {
				dialogLoading.setMessage("Signing in ...");
				dialogLoading.show();
				// Clearing "logged" first means only a value written during this call can count as
				// a successful login.
				TokenCleaner();
				// IOException or JSONException from this call ends in the network-error toast
				// below, and the user stays on this screen.
				oauthUserLogin.userAuthentication(uname,pswd,this);
				SharedPreferences prefs = getSharedPreferences("CRUMBS", MODE_PRIVATE);
				String prefLoggedUserID = prefs.getString("USER_ID", "");
				// a successful login leaves the user marked as logged
				if (prefs.getString("logged", "").toString().equals("logged")) {
					Intent intent = new Intent(this,HomeActivity.class);
					intent.putExtra("userID", prefLoggedUserID);
				    startActivity(intent);
				    // Finishing means back from HomeActivity does not return to the login form.
				    finish();
				    dialogLoading.dismiss();
				    registerDevice();
				} else {
					username.setError("Oops! Wrong password or username.");
					password.setError("Error");
					dialogLoading.dismiss();
					Toast.makeText(this,
				    	       "Oops! Wrong password or username.", Toast.LENGTH_LONG)
				    	       .show();
				}

			} catch (IOException | JSONException e) {
				BugSenseHandler.sendExceptionMessage("Login", "User Authentication", e);
				dialogLoading.dismiss();
				Toast.makeText(this, "Network error! Login failed", Toast.LENGTH_LONG).show();
			}
		}
	}
		/**
		 * Removes the tokens, user id, "logged" marker and "DEMO" flag. commit writes
		 * synchronously, so the check after authentication cannot see old values.
		 */
		public void TokenCleaner() {
		SharedPreferences settings = getSharedPreferences("CRUMBS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("OAUTH_TOKEN");
		editor.remove("OAUTH_TOKEN_SECRET");
		editor.remove("USER_ID");
		editor.remove("logged");
		editor.remove("DEMO");
		editor.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the id onOptionsItemSelected matches to open Register.
		menu.add(1, Menu.FIRST ,Menu.NONE, "Sign Up")
		.setTitle("Sign Up")
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case Menu.FIRST: {
			Intent regIntent = new Intent(this, Register.class);
			regIntent.putExtra("login", "nonFb");
			startActivity(regIntent);
			break;
			}
		default:
			break;
		}
		// Every selected item, not only Sign Up, shows its title as a toast.
		Toast.makeText(this, item.getTitle(), Toast.LENGTH_LONG).show();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back opens PreLoginActivity and finishes this screen, and returning true consumes the key;
	 * other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_value = true;
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent preloginIntent = new Intent(Login.this, PreLoginActivity.class);
		    startActivity(preloginIntent);
		    finish();
		    } else {
			return_value = super.onKeyDown(keyCode, event);
		}
		return return_value;
	}
	
	/**
	 * Same flow as the splash screen. The id read right after the asynchronous register call is
	 * the stored one, and the server is told only when it differs from the session's copy.
	 */
	protected void registerDevice() {
		GCMRegistrar.checkDevice(Login.this);
		GCMRegistrar.checkManifest(Login.this);
		String senderID = "YOUR_GCM_SENDER_ID";
		Notify notify = new Notify(getApplicationContext());
		GCMRegistrar.register(Login.this, senderID);
		
		String regId = GCMRegistrar.getRegistrationId(Login.this);

		// only notify when the registration id has changed
		if(!(regId.equals(CrumbsSession.getRegId()))){
			CrumbsSession.setRegId(regId);
			notify.ActivateNotification(regId, Login.this);
		}
    }
   
    @Override
    public void onDestroy() {
        super.onDestroy(); 
    }
   
    
    @Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		 EasyTracker.getInstance().activityStop(this);
	}
  
	//Twitter method
	public void onClick_twitterReg(View v){
		Intent i  = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
		i.putExtra("actionCall", "register");
		// lat and lon are set by UserLocation in onCreate from the last known fix. Without one,
		// String.valueOf on a null Double sends the text "null".
		i.putExtra("latitude",String.valueOf(lat));
		i.putExtra("longitude",String.valueOf(lon));
		// Null when the device has no Google account.
		i.putExtra("email",getEmailId());
		startActivity(i);
	}

	//get Google account name
		public String getEmailId()
		{
		    AccountManager accountManager = AccountManager.get(this);
		    Account account = getAccount(accountManager);

		    if(account != null && account.name != null)
		    	 return account.name;
		    else
		    	return null;      
		}
		
		private static Account getAccount(AccountManager accountManager) {
		    // The first account of type "com.google" is used, or null when there is none.
		    Account[] accounts = accountManager.getAccountsByType("com.google");
		    Account account;
		    if (accounts.length > 0) {
		        account = accounts[0];
		    } else { 
		        account = null;
		    }
		    return account;
		}
		
	//Get Users Location
	public Boolean UserLocation() {
		String strLocationProvider = null;
		// Get the location manager
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// create a criteria object and get the provider name
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		
		// The true flag limits the choice to enabled providers, so null means none is usable.
		strLocationProvider = lm.getBestProvider(criteria, true);
		
		if (strLocationProvider != null) {
			Location location = null;
			try {
				location = lm.getLastKnownLocation(strLocationProvider);
				if (location != null) {
					lon = location.getLongitude();
					lat = location.getLatitude();
					}
				}
					
				catch (IllegalArgumentException e) {
					e.printStackTrace();
					 BugSenseHandler.sendExceptionMessage("Registration ", "get location", e);
					return false;
				}
				catch (NullPointerException e) {
					return false;
				}
		}
		return true;
	}
	

}
