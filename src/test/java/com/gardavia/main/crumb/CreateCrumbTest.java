/*
 * Exercises the crumb composer end to end against the CrumbsServer stub. Helpers log a user in
 * through stored preferences, feed LocationService a GPS fix, write a picture to the cache and
 * open CreateCrumb with the extras the image handler passes. The main test picks and crops a
 * photo, picks a venue and then the current place, and posts. It checks the crumb the server
 * stored, the notification that follows the upload, and that no draft remains. Other tests cover a
 * cancelled crop, a refused post kept as a draft, the double-back discard guard and the GPS prompt
 * shown before the place picker.
 */
package com.gardavia.main.crumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.cropimage.CropImage;
import com.gardavia.StandIn;
import com.gardavia.location.FourSquareLocation;
import com.gardavia.main.DraftActivity;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.provider.Place;
import com.gardavia.services.LocationService;
import com.gardavia.sqldb.CommentsDataSource;
import com.gardavia.util.ImageUploadHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrumbsServer;

@RunWith(RobolectricTestRunner.class)
public class CreateCrumbTest extends StandIn {

	/** Signs a new user up and stores its login in the "CRUMBS" preferences, as a login does; returns its id. */
	public static String logIn(String username) throws Exception {
		// The token is fetched with the same fixed password the sign-up used, and the stored login
		// makes later requests run as this user.
		String id = StandIn.signUp("Crumb Maker", username, "secret1");
		StandIn.logIn(id, StandIn.token(username, "secret1"));
		return id;
	}

	/** The host's part: LocationService started, then a GPS fix on the LocationManager. */
	public static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the service is built, and the assert requires the app to have
		// started LocationService already; any other next started service fails the test.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LocationService.class, started).create();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(lm).simulateLocation(l);
		// Idling the main looper delivers the simulated fix, so Place.place holds it before the
		// caller reads it, as in "38.7077" below.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static File picture() throws Exception {
		// Always writes the same cache file name, so each call overwrites the previous 400x300
		// picture.
		return Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg").toPath(),
				StandIn.picture(400, 300)).toFile();
	}

	/** CreateCrumb as ImageUploadHandler opens it with a cropped picture. */
	static CreateCrumb compose() throws Exception {
		Bundle bundle = new Bundle();
		// The picture path travels nested inside the "bundle" extra, beside "fromWhere" set to
		// "create" and "action" set to 1.
		bundle.putString("filepath", picture().getPath());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateCrumb.class).putExtra("bundle", bundle)
				.putExtra("fromWhere", "create").putExtra("action", 1);
		return Robolectric.buildActivity(CreateCrumb.class, i).setup().get();
	}

	static CrumbsServer.Crumb posted(String text) {
		// A linear scan returns the first crumb with this text, or null, so each test uses crumb
		// texts that no other crumb shares.
		for (CrumbsServer.Crumb c : StandIn.server.crumbs.values())
			if (c.text.equals(text))
				return c;
		return null;
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void createsAndPostsACrumbWithPictureAndThePlacePickedLast() throws Exception {
		String id = logIn("maker");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		choose(home, "New crumb");
		ImageUploadHandler handler = StandIn.next(home, ImageUploadHandler.class);
		// The positive button leads to the gallery pick, whose intent is read next and answered
		// with the cached picture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(handler).getNextStartedActivity();
		shadowOf(handler).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		CropImage crop = StandIn.next(handler, CropImage.class);
		// Once the crop result is handed back, the handler starts CreateCrumb, which already shows
		// the cropped picture.
		handBack(handler, crop);
		CreateCrumb create = StandIn.next(handler, CreateCrumb.class);
		assertNotNull(create.crumbImage.getDrawable());

		fix(38.7077, -9.1365);
		// The fix is kept as a string, so the check compares "38.7077" and not a double.
		assertEquals("38.7077", Place.place.latitude);
		create.location.performClick();
		FourSquareLocation venues = StandIn.next(create, FourSquareLocation.class);
		ListView list = (ListView) venues.findViewById(R.id.addressListView);
		// Without a search the picker lists five rows; the search below narrows this to two, and
		// the second of them is the venue.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		((EditText) venues.findViewById(R.id.searchLocation)).setText("Bica,Lisbon");
		((ViewGroup) list.getParent()).getChildAt(1).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bica Bakery", ((Place) list.getAdapter().getItem(1)).name);
		list.performItemClick(null, 1, 1);
		handBack(create, venues);
		assertEquals("Bica Bakery", create.locationText.getText().toString());
		// a connectivity change keeps the picked place
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bica Bakery", create.locationText.getText().toString());

		// then the current place, the first row, which has no venue
		create.location.performClick();
		FourSquareLocation here = StandIn.next(create, FourSquareLocation.class);
		// The picker's coordinates come in the nested "bundle" extra as a double "latitude",
		// checked here to 1e-9.
		assertEquals(38.7096, here.getIntent().getBundleExtra("bundle").getDouble("latitude"), 1e-9);
		ListView rows = (ListView) here.findViewById(R.id.addressListView);
		StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		// Row 0 is the current place and has no venue, so the posted crumb has an empty venueId
		// and the fix's coordinates, 38.7077 and -9.1365.
		rows.performItemClick(null, 0, 0);
		handBack(create, here);

		create.text.setText("Fresh bread");
		choose(create, "Preview");
		// The upload uses a single notification slot: index 0 first shows "Sending Crumb ..." and
		// is later replaced by "Crumb Posted".
		Notification sending = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Sending Crumb ...", sending.tickerText);
		StandIn.waitFor(() -> posted("Fresh bread") != null);
		CrumbsServer.Crumb posted = posted("Fresh bread");
		assertEquals(id, posted.creatorId);
		assertEquals("", posted.venueId);
		assertEquals(38.7077, posted.latitude, 1e-6);
		assertEquals(-9.1365, posted.longitude, 1e-6);
		assertTrue(posted.image.length > 0);
		StandIn.waitFor(() -> "Crumb Posted".equals(shadowOf(notifications()).getAllNotifications().get(0).tickerText));
		// The posted notification opens CrumbView with the server-assigned id as "crumbid".
		Intent view = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(CrumbView.class.getName(), view.getComponent().getClassName());
		assertEquals(posted.id, view.getStringExtra("crumbid"));
		CommentsDataSource drafts = new CommentsDataSource(home);
		drafts.open();
		// A successful post leaves nothing in the drafts table.
		assertTrue(drafts.getAllCrumbs().isEmpty());
		drafts.close();

		// a second crumb: its notification opens the second crumb
		CreateCrumb again = compose();
		again.text.setText("Second loaf");
		choose(again, "Preview");
		StandIn.waitFor(() -> "Crumb Posted".equals(shadowOf(notifications()).getAllNotifications().get(0).tickerText));
		view = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The notification now points at the second crumb's id, not at the first.
		assertEquals(posted("Second loaf").id, view.getStringExtra("crumbid"));
	}

	@Test
	public void aCancelledCropOpensNoComposer() throws Exception {
		// Opened directly with request 1. The first result is the gallery pick and the second,
		// from the crop screen, is a cancel.
		ImageUploadHandler handler = Robolectric.buildActivity(ImageUploadHandler.class,
				new Intent().putExtra("ImageUploadRequest", 1)).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(handler).receiveResult(shadowOf(handler).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		shadowOf(handler).receiveResult(shadowOf(handler).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled crop starts nothing, and the handler finishes instead of opening
		// CreateCrumb.
		assertNull(shadowOf(handler).getNextStartedActivity());
		assertTrue(handler.isFinishing());
	}

	@Test
	public void aRefusedPostKeepsTheDraftAndItsNotificationOpensDrafts() throws Exception {
		logIn("refused");
		Robolectric.buildActivity(HomeActivity.class).setup();
		CreateCrumb create = compose();
		create.text.setText("Not today");
		// Clearing the server's logins makes the stored token unknown, so the post is refused.
		StandIn.server.logins.clear();
		choose(create, "Preview");
		// The content text "Go to drafts." shows that the failure notification has replaced the
		// sending one at index 0.
		StandIn.waitFor(() -> "Go to drafts.".equals(shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText()));
		Intent drafts = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(DraftActivity.class.getName(), drafts.getComponent().getClassName());
		assertNull(posted("Not today"));
		CommentsDataSource rows = new CommentsDataSource(create);
		rows.open();
		// The refused text is saved as the first draft row.
		assertEquals("Not today", rows.getAllCrumbs().get(0).getCrumbInfo());
		rows.close();
	}

	@Test
	public void backOnceWarnsAndStaysTwiceLeaves() throws Exception {
		CreateCrumb create = compose();
		// The first back press only warns and keeps the screen; only a second press finishes it.
		create.onBackPressed();
		assertEquals("Press back again to discard", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		create.onBackPressed();
		assertTrue(create.isFinishing());
	}

	@Test
	public void withGpsOffSetLocationAsksBeforeOpeningThePicker() throws Exception {
		// Place.place is static, so it is reset here; a fix left by an earlier test would
		// otherwise let the picker open at once.
		Place.place = new Place(); // no fix yet
		CreateCrumb create = compose();
		LocationManager lm = (LocationManager) create.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		create.location.performClick();
		// With GPS off, the click starts no activity and first shows the enable-GPS question.
		assertNull(shadowOf(create).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to enable GPS for better location search?", shadowOf(ask).getTitle());
		// Answering No still opens the picker, but with no coordinates.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		FourSquareLocation venues = StandIn.next(create, FourSquareLocation.class);
		// a name alone, with no coordinates to search near
		((EditText) venues.findViewById(R.id.searchLocation)).setText("Bica");
		((ViewGroup) venues.findViewById(R.id.addressListView).getParent()).getChildAt(1).performClick();
		// With no coordinates, a search needs a place and a city separated by a comma, so "Bica"
		// alone only gets the toast.
		assertEquals("Please enter a place name and a city to search.", ShadowToast.getTextOfLatestToast());
		// Yes opens the location settings; back from there the picker opens
		create.location.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the Yes handler start the location settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(create).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// Coming back from settings, even with a cancel, opens the picker.
		shadowOf(create).receiveResult(settings, Activity.RESULT_CANCELED, null);
		StandIn.next(create, FourSquareLocation.class);
	}
}
