/*
 * Drives the app through switching accounts. A first user is signed up, and a second registers and
 * lands on Home. account opens Account from Home's menu once the session holds the expected user
 * name. The first test logs out and checks that the "CRUMBS" login keys and the push registration
 * id are cleared. It then follows Splash to PreLogin and logs the first user in. The second test
 * starts Home with a stored token the server no longer accepts, waits for the failed load to end,
 * and shows that a fresh token loads the profile.
 */
package com.gardavia.main.crumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavia.StandIn;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.PreLoginActivity;
import com.gardavia.main.R;
import com.gardavia.main.SplashScreen;
import com.gardavia.main.account.Login;
import com.gardavia.provider.CrumbsSession;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest extends StandIn {

	@Test
	public void showsTheUserLogsOutToPreLoginAndShowsTheNextUserWhoLogsIn() throws Exception {
		StandIn.signUp("Niklaus Wirth", "niklaus", "pascal1");
		AccountInfo account = account(StandIn.next(StandIn.register("Mary Somerville", "mary", "tides31",
				"ms@example.com"), HomeActivity.class), "mary");
		Application app = RuntimeEnvironment.getApplication();
		// The id must be non-empty here, so the empty id asserted after logout proves logout
		// cleared it rather than it never being set.
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		ViewGroup content = (ViewGroup) ((ViewGroup) account.findViewById(android.R.id.content)).getChildAt(0);
		// The second child of Account's root layout is the logout control, so reordering that
		// layout breaks this index.
		content.getChildAt(1).performClick();
		SharedPreferences prefs = app.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		assertNull(prefs.getString("logged", null));
		assertNull(prefs.getString("USER_ID", null));
		assertNull(prefs.getString("OAUTH_TOKEN", null));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		// Logout goes through SplashScreen before PreLoginActivity, so the two hops are awaited in
		// that order.
		PreLoginActivity preLogin = StandIn.next(StandIn.next(account, SplashScreen.class), PreLoginActivity.class);

		((ViewGroup) ((ViewGroup) preLogin.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		Login login = StandIn.next(preLogin, Login.class);
		((EditText) login.findViewById(R.id.username)).setText("niklaus");
		((EditText) login.findViewById(R.id.password)).setText("pascal1");
		login.findViewById(R.id.loginBtn).performClick();
		account(StandIn.next(login, HomeActivity.class), "niklaus");
	}

	@Test
	public void aProfileThatFailedToLoadLoadsWhenHomeOpensAgain() throws Exception {
		String id = StandIn.signUp("Ada Lovelace", "ada", "engine1");
		// a stored login the server no longer knows: the profile load fails and its dialog closes
		StandIn.home(id, "expired");
		// A dialog that exists but no longer shows means the failed load has finished, so Home is
		// not reopened while the first load is still running.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		account(StandIn.home(id, StandIn.token("ada", "engine1")), "ada");
	}

	/** Opens Account from Home's menu once the session user is loaded; checks the name it shows. */
	static AccountInfo account(HomeActivity home, String name) throws Exception {
		// The menu is clicked only after the session carries the user's name; item 7 is the one
		// that starts AccountInfo, as the next line requires.
		StandIn.waitFor(() -> name.equals(CrumbsSession.getUserHandlerName()));
		shadowOf(home).clickMenuItem(7);
		AccountInfo account = StandIn.next(home, AccountInfo.class);
		assertEquals(name, ((TextView) account.findViewById(R.id.userName)).getText().toString());
		return account;
	}
}
