/*
 * Handles push messages from the GCM library: the "message" extra of each arriving intent goes to
 * Notify, and the sender id comes from the session.
 */
package com.gardavia.main;

import android.content.Context;
import android.content.Intent;

import com.gardavia.notify.Notify;
import com.gardavia.provider.CrumbsSession;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push messages and shows each as a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The sender id is read once, when the service object is constructed.
		super(CrumbsSession.getSenderId());
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A missing extra gives null here.
		new Notify(context, intent.getStringExtra("message")).getJson();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onError(Context context, String errorId) {
	}
}
