/*
 * Exercises PrepareRequestTokenActivity from three entry points. Login's Twitter button signs up a
 * new user. Register's button signs up carrying the typed email. CreateCrumb's tweet button links
 * an account before a crumb is shared. authorize() plays the user: it waits for the launch, builds
 * the activity, fetches the authorize page it opens with the chosen screen name, and returns the
 * redirect's Location through newIntent as the browser callback. click() presses the first view
 * showing the given text, so the screens' button labels drive it.
 */
package com.gardavia.main.account.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gardavia.StandIn;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.main.account.Login;
import com.gardavia.main.account.Register;
import com.gardavia.main.crumb.CreateCrumb;
import com.gardavia.provider.CrumbsSession;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.CrumbsServer;

@RunWith(RobolectricTestRunner.class)
public class PrepareRequestTokenActivityTest extends StandIn {

	@Test
	public void signsUpWithTwitterFromLoginWithTheFixAndOpensHome() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.0875);
		fix.setLongitude(14.4213);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, "Twitter");
		TwitterDetails details = StandIn.next(authorize(login, "register", "grace_tw"), TwitterDetails.class);
		assertEquals("grace_tw", ((EditText) details.findViewById(R.id.instagramUserName)).getText().toString());
		String id = details.getIntent().getStringExtra("userID");
		assertEquals("grace_tw", StandIn.server.users.get(id).twitterScreenName);
		assertEquals("50.0875,14.4213", StandIn.server.users.get(id).latitude + "," + StandIn.server.users.get(id).longitude);
		// Sign-up also stores the new id under USER_ID in the CRUMBS preferences, which is what
		// the assertion reads back.
		assertEquals(id, login.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).getString("USER_ID", ""));
		click(details, "Done");
		assertEquals(id, StandIn.next(details, HomeActivity.class).getIntent().getStringExtra("userID"));
		// setTwitterDetails becomes true only after Done, so the details screen submits on Done,
		// not when it opens.
		assertTrue(StandIn.server.users.get(id).setTwitterDetails);
	}

	@Test
	public void signUpFromRegisterCarriesTheTypedEmail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register.class).putExtra("login", "nonFb");
		Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
		((EditText) register.findViewById(R.id.email_id)).setText("ida@example.com");
		// The email is typed before the Twitter button is pressed, so the sign-up takes it from
		// the form.
		register.findViewById(R.id.twitterReg).performClick();
		TwitterDetails details = StandIn.next(authorize(register, "register", "ida_tw"), TwitterDetails.class);
		assertEquals("ida@example.com", StandIn.server.users.get(details.getIntent().getStringExtra("userID")).email);
	}

	@Test
	public void linksTwitterOnCreateCrumbThenTweetsTheCrumb() throws Exception {
		String id = StandIn.signUp("Tom Tweed", "tom", "secret2");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("tom");
		((EditText) login.findViewById(R.id.password)).setText("secret2");
		login.findViewById(R.id.loginBtn).performClick();
		StandIn.next(login, HomeActivity.class);
		// With twitter_auth false, the first tap on the tweet button starts linking instead of
		// toggling the icon.
		CrumbsSession.getUser().twitter_auth = false;

		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
		Files.write(image.toPath(), StandIn.picture(40, 30));
		Bundle bundle = new Bundle();
		bundle.putString("filepath", image.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCrumb.class)
				.putExtra("bundle", bundle).putExtra("fromWhere", "create");
		CreateCrumb create = Robolectric.buildActivity(CreateCrumb.class, intent).setup().get();
		ImageButton tweet = (ImageButton) create.findViewById(R.id.tweetCrumb);
		tweet.performClick();
		// actionCall is addtwitteruser here and register in the sign-up tests. authorize() checks
		// it on the started intent.
		PrepareRequestTokenActivity twitter = authorize(create, "addtwitteruser", "tom_tw");
		StandIn.waitFor(twitter::isFinishing);
		assertEquals("tom_tw", StandIn.server.users.get(id).twitterScreenName);

		// Once linked, taps toggle the icon: on, then off. The third tap turns it on again for the
		// crumb about to be sent, which the server records as share "true".
		tweet.performClick();
		assertEquals(R.drawable.ic_tweet_on, shadowOf(tweet.getDrawable()).getCreatedFromResId());
		tweet.performClick();
		assertEquals(R.drawable.ic_tweet_off, shadowOf(tweet.getDrawable()).getCreatedFromResId());
		tweet.performClick();
		((EditText) create.findViewById(R.id.crumbText)).setText("Tweeted");
		StandIn.choose(create, "Preview");
		StandIn.waitFor(() -> StandIn.server.crumbs.values().stream().anyMatch(c -> c.creatorId.equals(id)));
		// The crumb is found by creator id, because the server map is keyed by a crumb id the test
		// does not know.
		CrumbsServer.Crumb crumb = StandIn.server.crumbs.values().stream().filter(c -> c.creatorId.equals(id)).findFirst().get();
		assertEquals("Tweeted", crumb.text);
		assertEquals("true", crumb.share);
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, and the first match
		// in the view tree is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Starts the Twitter activity that from opened, and plays the browser: fetches the authorize
	 * page it opens, signing in as screenName, and hands the callback back to the activity.
	 */
	static PrepareRequestTokenActivity authorize(Activity from, String actionCall, String screenName) throws Exception {
		// A one-element array lets the lambdas store the intent they find, since captured locals
		// must be effectively final.
		Intent[] started = new Intent[1];
		StandIn.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(PrepareRequestTokenActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(actionCall, started[0].getStringExtra("actionCall"));
		ActivityController<PrepareRequestTokenActivity> twitter = Robolectric
				.buildActivity(PrepareRequestTokenActivity.class, started[0]).setup();
		// The activity opens the authorize URL with ACTION_VIEW, and the test fetches that URL
		// itself.
		StandIn.waitFor(() -> (started[0] = shadowOf(twitter.get()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		// screen_name is appended after "&", so the authorize URL is expected to carry a query
		// string already.
		HttpURLConnection page = (HttpURLConnection) new URL(started[0].getDataString() + "&screen_name=" + screenName)
				.openConnection();
		// Redirects are not followed, so the 302's Location header, the callback URL, can be read
		// and given to the activity.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// newIntent delivers the callback to the instance already running, through onNewIntent,
		// instead of starting a new one.
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
		return twitter.get();
	}
}
