// Stand-in for BugSense's crash reporter (not served): writes the reports to the log only; only the members
// the app calls.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {
	private static final String TAG = "BugSense";

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started");
	}

	public static void sendException(Exception e) {
		Log.e(TAG, "exception", e);
	}

	public static void sendExceptionMessage(String key, String value, Exception e) {
		Log.e(TAG, key + ": " + value, e);
	}
}
