package com.gardavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.main.account.Register;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CrumbsServer;

/**
 * Test support: the server stand-in, started for each test class that extends this one, with the
 * app's settings pointing at it, and waits on the main looper for the state a job reaches.
 */
public class StandIn {

	/**
	 * Null until start runs.
	 */
	public static CrumbsServer server;

	@BeforeClass
	public static void start() throws IOException {
		server = CrumbsServer.start(0);
		// Each base ends in a slash, because the app appends its paths to it.
		System.setProperty("crumbs.api.url", server.baseUrl() + "api/");
		System.setProperty("foursquare.api.url", server.baseUrl() + "foursquare/v2/");
		System.setProperty("twitter.api.url", server.baseUrl() + "twitter/");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Runs the main looper with short sleeps until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A condition that is already true returns before the looper runs at all.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Runs the tasks posted to the main thread, then sleeps so background requests can
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the activity that from starts, and starts it as the host does. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// returned only once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Any other activity fails the test.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, started[0]).setup().get();
		// Home loads the feed as it opens: it lands before the test goes on.
		if (activity instanceof HomeActivity)
			waitFor(() -> ((ListView) activity.findViewById(R.id.exploreUserListView)).getAdapter() != null);
		return activity;
	}

	/** Logs a user in on the stand-in as the app does (POST oauth/access_token/); returns its oauth_token. */
	public static String token(String username, String password) throws Exception {
		// Username and password go in unencoded, so they must need no form encoding.
		String answer = post("oauth/access_token/", null, "x_auth_username=" + username + "&x_auth_password=" + password);
		// Keeps the value of oauth_token: "oauth_token=abc&oauth_token_secret=def" gives "abc"; an
		// answer without it comes back unchanged.
		return answer.replaceAll("(^|.*&)oauth_token=([^&]*).*", "$2");
	}

	/** Keeps the login of user id in the "CRUMBS" preferences as the app's login does. */
	public static void logIn(String id, String token) {
		// The keys are the ones HomeActivity reads; commit writes at once, so an activity built
		// next sees them.
		RuntimeEnvironment.getApplication().getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).edit().putString("OAUTH_TOKEN", token)
				.putString("OAUTH_TOKEN_SECRET", "secret").putString("USER_ID", id).putString("logged", "logged").commit();
	}

	/** Keeps the login of user id as the app's login does and opens HomeActivity as SplashScreen does. */
	public static HomeActivity home(String id, String token) {
		logIn(id, token);
		// With the userID extra, HomeActivity uses this id rather than the stored one; unlike
		// next, this does not wait for the feed.
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("userID", id)).setup().get();
	}

	/** Chooses the options menu item with that title, from the menu the activity builds. */
	public static void choose(SherlockActivity activity, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		// The activity fills a fresh menu, so only items it adds can be chosen.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title))
				activity.onOptionsItemSelected(menu.getItem(i));
	}

	/** The host's part: the result of from goes back to the activity to that started it. */
	public static void handBack(Activity to, Activity from) {
		// The result pairs the starting intent of from with its result code and data.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** A w x h JPEG picture. */
	public static byte[] picture(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// The top-left quarter is filled so the picture is not one colour; with w or h of 1, that
		// quarter is empty.
		img.getGraphics().fillRect(0, 0, w / 2, h / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Posts a crumb with the jpeg and fields (name, value, ...) as the app does (multipart POST users/{id}/crumbs/); returns the answer. */
	public static JSONObject postCrumb(String id, String token, byte[] jpeg, String... fields) throws Exception {
		// Fields come as name and value pairs, so their count must be even; each pair becomes one
		// form-data part.
		String b = "----crumb", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2)
			body.write((part + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		// The image part comes last, named image, with the file name c.jpg.
		body.write((part + "image\"; filename=\"c.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		body.write(jpeg);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return new JSONObject(send("users/" + id + "/crumbs/", token, "multipart/form-data; boundary=" + b, body.toByteArray()));
	}

	/** POSTs a form to the stand-in's API as the user of token (or none); returns the answer. */
	public static String post(String path, String token, String form) throws Exception {
		return send(path, token, "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
	}

	/** GETs from the stand-in's API as the user of token; returns the answer. */
	public static String get(String path, String token) throws Exception {
		return send(path, token, null, null);
	}

	private static String send(String path, String token, String type, byte[] body) throws Exception {
		// The token travels as the oauth_token query parameter; a null token sends none.
		URL url = new URL(server.baseUrl() + "api/" + path + (token == null ? "" : "?oauth_token=" + token));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (body != null) {
			// With a body the request is a POST; without one it is HttpURLConnection's default
			// GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		// The \A delimiter reads the whole answer as one token. An empty answer throws
		// NoSuchElementException, and an error status throws on getInputStream.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Signs a user up on the stand-in, as the app's registration does; returns the new id. */
	public static String signUp(String fullName, String username, String password) throws Exception {
		// Only the full name is URL-encoded; the email is the username at a fixed domain, with its
		// @ already written as %40.
		return new JSONObject(post("accounts/", null, "full_name=" + URLEncoder.encode(fullName, "UTF-8") + "&username="
				+ username + "&password=" + password + "&email_address=" + username + "%40example.com")).getString("id");
	}

	/** Opens Register as PreLoginActivity does, types the form and chooses Done. */
	public static Register register(String fullName, String username, String password, String email) {
		// The extra matches what the sign-up handler of PreLoginActivity passes.
		Register r = Robolectric.buildActivity(Register.class,
				new Intent(RuntimeEnvironment.getApplication(), Register.class).putExtra("login", "nonFb")).setup().get();
		done(r, fullName, username, password, email);
		return r;
	}

	/** Types Register's form and chooses its Done menu item. */
	public static void done(Register r, String fullName, String username, String password, String email) {
		((EditText) r.findViewById(R.id.fullname)).setText(fullName);
		((EditText) r.findViewById(R.id.username)).setText(username);
		((EditText) r.findViewById(R.id.password)).setText(password);
		((EditText) r.findViewById(R.id.email_id)).setText(email);
		// Clicks the menu item with id 0, so Register's Done item must have that id.
		shadowOf(r).clickMenuItem(0);
	}
}
