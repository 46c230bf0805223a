/*
 * Logs and shows a long "Here" toast for every broadcast it gets, without reading the intent or
 * checking its action against TEST.
 */
package com.gardavia.main.crumb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Receives broadcast intents and shows a toast.
 */

public class CrumbsMessage  extends BroadcastReceiver{

	public static final String TEST = "de.speech.TEST_INTENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("intent recieved", "received");
		Toast.makeText(context, "Here", Toast.LENGTH_LONG).show();

	}

}
