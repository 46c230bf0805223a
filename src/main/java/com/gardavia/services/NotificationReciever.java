/*
 * Activity that only runs the platform's default creation and shows nothing of its own.
 */
package com.gardavia.services;

import android.app.Activity;
import android.os.Bundle;

public class NotificationReciever extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

}
