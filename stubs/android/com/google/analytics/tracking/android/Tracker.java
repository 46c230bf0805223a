// Stand-in for Google Analytics v2's Tracker (not served): sends nothing; only the members the app calls.
package com.google.analytics.tracking.android;

public class Tracker {
	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
