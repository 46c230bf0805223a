// Stand-in for the GCM client library's GCMBaseIntentService (push service, not served): hands the GCM
// messages it is started with to the subclass's onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only message intents reach the subclass. onRegistered, onUnregistered and onError are
		// never called in this stub, unlike the GCM library, which also handles registration
		// intents.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(getApplicationContext(), intent);
		}
	}
}
