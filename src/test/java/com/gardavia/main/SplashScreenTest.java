/*
 * Checks where SplashScreen goes next. With no stored login it opens PreLoginActivity after its
 * timer. When OAuth.userAuthentication has stored a login, it opens HomeActivity with that user id
 * and registers the device on the server.
 */
package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gardavia.StandIn;
import com.gardavia.notify.Installation;
import com.gardavia.provider.OAuth;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CrumbsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends StandIn {

	@Test
	public void withoutStoredLoginOpensPreLoginAfterItsTimer() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The screen finishes itself when its timer fires, so the started intent is read only
		// after isFinishing turns true.
		StandIn.waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withStoredLoginOpensHomeWithItsUserAndRegistersTheDevice() throws Exception {
		String id = StandIn.signUp("Grace Hopper", "grace", "cobol59");
		PreLoginActivity any = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
		// Any live activity serves as the context here. This login only stores the credentials
		// that SplashScreen reads on start.
		new OAuth().userAuthentication("grace", "cobol59", any);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(id, StandIn.next(splash, HomeActivity.class).getIntent().getStringExtra("userID"));
		Application app = RuntimeEnvironment.getApplication();
		// The server keys devices by Installation.id, and the entry must hold this app's GCM
		// registration id and the logged-in user's id.
		String device = Installation.id(app);
		StandIn.waitFor(() -> StandIn.server.devices.containsKey(device));
		CrumbsServer.Device d = StandIn.server.devices.get(device);
		assertEquals(GCMRegistrar.getRegistrationId(app), d.registrationId);
		assertEquals(id, d.userId);
	}
}
