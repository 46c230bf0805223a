/*
 * Feeds GCMIntentService the push intents the GCM receiver would deliver, then inspects the
 * notification it posts. The first test stores a user id and pushes, then changes the id and
 * pushes again. It expects the notification, and the Home intent it opens, to carry the second
 * message and the id stored at the latest push. Payloads that are not JSON objects must post
 * nothing.
 */
package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The host's part: starts the push service with a GCM message intent. */
	private NotificationManager push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		// handleIntent runs the service's work on the test thread, so any notification is already
		// posted when push returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aPushShowsItsMessageAndOpensHomeWithTheUserStoredNow() throws Exception {
		app.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).edit().putString("USER_ID", "7").commit();
		push("{\"type\": \"crumbsup\", \"crumb_id\": \"3\", \"message\": \"Ada crumbed up\"}");
		app.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).edit().putString("USER_ID", "9").commit();
		NotificationManager nm = push("{\"type\": \"follow\", \"message\": \"Tomas is following you\"}");
		// The notification is looked up under the id R.string.hello. The assertions expect the
		// follow message there, not the earlier crumbsup one.
		Notification n = shadowOf(nm).getNotification(R.string.hello);
		assertEquals("Crumb", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tomas is following you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Tomas is following you", n.tickerText.toString());
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		// The extra is "9", not "7": the user id is read from the CRUMBS preferences when this
		// push is handled, not kept from the earlier one.
		assertEquals("9", opened.getStringExtra("userID"));
	}

	@Test
	public void aPayloadThatIsNotAJsonObjectShowsNoNotification() {
		// A JSON array and a truncated object must both be dropped without posting and without
		// throwing out of handleIntent.
		push("[\"crumbsup\"]");
		NotificationManager nm = push("{not json");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
