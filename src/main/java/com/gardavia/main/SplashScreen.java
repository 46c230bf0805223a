/*
 * Shows one of three splash images, waits about 700 ms on a background thread, then routes by the
 * stored login state. When the "CRUMBS" preferences hold "logged" under "logged", it opens
 * HomeActivity with the stored user id and registers the device for push messages; otherwise it
 * opens PreLoginActivity. The splash finishes on every path, and analytics tracking follows
 * onStart and onStop.
 */
package com.gardavia.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.notify.Notify;
import com.gardavia.provider.CrumbsSession;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.app_splash_screen)
public class SplashScreen extends RoboActivity{
	
	@InjectView(R.id.splashImage)
	ImageView splashImage;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The session is given this activity before any other setup.
        CrumbsSession.setMainActivity(this);
        
        //BugSense init
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        
      // nextInt(3) yields 0 to 2, so rndInt is 1 to 3; a draw of 1 gives "splash_2".
      int rndInt = 	new Random().nextInt(3)+1;
      
      String imgName =  "splash_"+rndInt;
      
      // The drawable is looked up by name; getIdentifier returns 0 when no resource has that name.
      int id = this.getResources().getIdentifier(imgName, "drawable", this.getPackageName());
      splashImage.setImageResource(id);
        
        // The wait runs on its own thread so the splash image can draw meanwhile.
        Thread logoTimer = new Thread() {
        	
        	public void run() {
		       	 try {
		       		 int logoTimer = 0;
		       		 // Seven sleeps of 100 ms: the counter runs 0, 100 … 600 and stops at 700.
		       		 while(logoTimer < 700){
		       			 sleep(100);
		       			 logoTimer = logoTimer +100;
		       		 };
		       		 
		       		SharedPreferences prefs = getSharedPreferences("CRUMBS", MODE_PRIVATE);
					String prefLoggedUserID = prefs.getString("USER_ID", "");
					Log.d("Pref", prefs.getString("logged", "").toString());
					// The empty default sends a user with no stored "logged" key to
					// PreLoginActivity.
					if (prefs.getString("logged", "").toString().equals("logged")) {
						Intent intent = new Intent(SplashScreen.this,HomeActivity.class);
						intent.putExtra("userID", prefLoggedUserID);
				        startActivity(intent);
				        registerDevice();
					} else {
						Intent intent = new Intent(SplashScreen.this,PreLoginActivity.class);
				        startActivity(intent);
					}
				} 
		       	 catch (InterruptedException e) {
		    	e.printStackTrace();
		    	 BugSenseHandler.sendExceptionMessage("SpashScreen", "InterruptedException", e);
		    	 
		       	} 
		       	 finally {
		       	     // In the finally block, so the splash leaves the back stack after a normal
		       	     // route and after an interrupt alike.
		       	     finish();
		       	                  
		       	}// stop the activity
        	}
        		
        };  
        logoTimer.start();
    }
	
	/**
	 * GCMRegistrar.register works asynchronously, so the id read right after it is the one already
	 * stored, which is empty before the first registration completes.
	 */
	protected void registerDevice() {
		GCMRegistrar.checkDevice(SplashScreen.this);
		GCMRegistrar.checkManifest(SplashScreen.this);
		String senderID = "YOUR_GCM_SENDER_ID";
		Notify notify = new Notify(getApplicationContext());
		GCMRegistrar.register(SplashScreen.this, senderID);
		
		String regId = GCMRegistrar.getRegistrationId(SplashScreen.this);

		// only notify when the registration id has changed
		if(!(regId.equals(CrumbsSession.getRegId()))){
			CrumbsSession.setRegId(regId);
			notify.ActivateNotification(regId, SplashScreen.this);
		}
    }
   
    @Override
    protected void onDestroy() {
        super.onDestroy(); 
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired in onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		 EasyTracker.getInstance().activityStop(this);
	}
    
}
