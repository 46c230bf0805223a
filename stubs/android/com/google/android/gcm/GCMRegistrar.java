// Stand-in for the GCM client library's GCMRegistrar (push service, not served): keeps a made-up
// registration id in the app's preferences instead of asking Google; only the members the app calls.
package com.google.android.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	// Registering again keeps the id already held.
	public static void register(Context context, String... senderIds) {
		if (getRegistrationId(context).length() == 0) {
			// The id is set at once and no onRegistered call follows, unlike GCMRegistrar, which
			// gets the id later through GCMBaseIntentService.onRegistered.
			setRegistrationId(context, "stand-in-" + TextUtils.join(",", senderIds) + "-" + UUID.randomUUID());
		}
	}

	public static void unregister(Context context) {
		setRegistrationId(context, "");
	}

	// "" while not registered.
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(REGISTRATION_ID, registrationId).commit();
	}
}
