package com.gardavia.main.crumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.StandIn;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.PreLoginActivity;
import com.gardavia.main.R;
import com.gardavia.main.SplashScreen;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest extends StandIn {

	@Test
	public void showsTheUserAndLogsOutToPreLogin() throws Exception {
		HomeActivity home = StandIn.next(StandIn.register("Mary Somerville", "mary", "tides31", "ms@example.com"),
				HomeActivity.class);
		shadowOf(home).clickMenuItem(7);
		AccountInfo account = StandIn.next(home, AccountInfo.class);
		assertEquals("mary", ((TextView) account.findViewById(R.id.userName)).getText().toString());
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		ViewGroup content = (ViewGroup) ((ViewGroup) account.findViewById(android.R.id.content)).getChildAt(0);
		content.getChildAt(1).performClick();
		SharedPreferences prefs = app.getSharedPreferences("CRUMBS", 0);
		assertNull(prefs.getString("logged", null));
		assertNull(prefs.getString("USER_ID", null));
		assertNull(prefs.getString("OAUTH_TOKEN", null));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		StandIn.next(StandIn.next(account, SplashScreen.class), PreLoginActivity.class);
	}
}
