package com.gardavia.notify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.gardavia.main.R;
import com.google.android.gcm.GCMRegistrar;

public class MainActivity extends Activity {

	  public String SENDER_ID = "YOUR_GCM_SENDER_ID";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_crumbs_view);
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);
        

        // GCMRegistrar returns an empty string while the device is unregistered. register is
        // asynchronous, so reading the id right after it may still give an empty string.
        final String regId = GCMRegistrar.getRegistrationId(this);
        Log.v("","regId...................");
        if (regId.equals("")) {
            // Automatically registers application on startup.
            GCMRegistrar.register(this, SENDER_ID);
            Log.wtf("",GCMRegistrar.getRegistrationId(this));     
        } else {
            // Device is already registered on GCM.
            Log.v("","Already registered"+regId);
        }
        
    }

    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
