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
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aPushShowsTheCrumbNotificationThatOpensHomeWithTheStoredUser() throws Exception {
		app.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).edit().putString("USER_ID", "7").commit();
		NotificationManager nm = push("{\"type\": \"crumbsup\", \"crumb_id\": \"3\", \"message\": \"Ada crumbed up\"}");
		Notification n = shadowOf(nm).getNotification(R.string.hello);
		assertEquals("Crumb", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Posting...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7", opened.getStringExtra("userID"));
	}

	@Test
	public void aPayloadThatIsNotAJsonObjectShowsNoNotification() {
		push("[\"crumbsup\"]");
		NotificationManager nm = push("{not json");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
