/*
 * Drives LocationActivity under Robolectric. A simulated GPS fix fills the venue list, and the
 * expand button reloads it. Tapping a row marks the venue on the map, the menu's search replaces
 * the list, and the custom action-bar view returns the chosen place as the activity result. Each
 * step waits for the list adapter to change identity, because results arrive as a new adapter
 * rather than as changes to the old one. search() goes through the activity's own options menu and
 * action view, the same path a user takes. Two short tests cover an empty query and pressing done
 * without a fix.
 */
package com.gardavia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.gardavia.StandIn;
import com.gardavia.main.R;
import com.gardavia.provider.Place;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest extends StandIn {

	/** Opens the search field of the activity's own menu, types the query and presses its button. */
	private static void search(LocationActivity activity, String query) {
		// A fresh MenuBuilder is filled by the activity itself, so item 0 is whatever the activity
		// adds first. The title check fails early if that order changes.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals("Search", item.getTitle());
		// The item is selected before its action view is used, the same order as a user tapping it
		// and then typing.
		activity.onOptionsItemSelected(item);
		((EditText) item.getActionView().findViewById(R.id.searchText)).setText(query);
		item.getActionView().findViewById(R.id.searchButton).performClick();
	}

	private static String row(ListView list, int i) {
		// Rows are Place objects, so this cast fails if the adapter ever holds another type.
		return ((Place) list.getAdapter().getItem(i)).name;
	}

	@Test
	public void listsNearbyVenuesOnceAfterRefreshSearchesPicksOneAndReturnsItWithDone() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.7076);
		fix.setLongitude(-9.1365);
		fix.setTime(System.currentTimeMillis());
		// The fix is pushed before the activity is built, so it is already the last known location
		// when the activity starts.
		shadowOf(lm).simulateLocation(fix);
		LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.explorePlacesListView);
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Café do Terreiro", row(list, 0));
		ListAdapter first = list.getAdapter();
		activity.findViewById(R.id.expandListButton).performClick();
		// Expand must yield a new adapter with the same six rows, so the refresh loads the nearby
		// list once more instead of appending to it.
		StandIn.waitFor(() -> list.getAdapter() != first);
		assertEquals(6, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		assertEquals("Arco Bookshop", ShadowToast.getTextOfLatestToast());
		MapView map = (MapView) activity.findViewById(R.id.mapView1);
		// After the tap the map holds exactly one overlay, an ItemizedOverlay, for the tapped
		// venue.
		assertEquals(1, map.getOverlays().size());
		assertEquals(true, map.getOverlays().get(0) instanceof ItemizedOverlay);

		ListAdapter nearby = list.getAdapter();
		search(activity, "bakery");
		StandIn.waitFor(() -> list.getAdapter() != nearby);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bica Bakery", row(list, 0));

		shadowOf(list).performItemClick(0);
		activity.getSupportActionBar().getCustomView().performClick();
		assertEquals("Bica Bakery", ShadowToast.getTextOfLatestToast());
		// The bundle holds the searched bakery's coordinates, 38.7096 and -9.1466, not the device
		// fix of 38.7076 and -9.1365. Done therefore returns the last tapped place, not the
		// current position.
		assertEquals(3, shadowOf(activity).getResultCode());
		Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("bundle");
		assertEquals(38.7096, bundle.getDouble("lat"), 1e-5);
		assertEquals(-9.1466, bundle.getDouble("lon"), 1e-5);
		assertEquals("Bica Bakery", bundle.getString("address"));
	}

	@Test
	public void anEmptySearchOnlyShowsItsToast() throws Exception {
		LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
		search(activity, "");
		assertEquals("Please enter an address to search.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAFixDoneSaysSoAndReturnsNoPlace() throws Exception {
		LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
		activity.getSupportActionBar().getCustomView().performClick();
		// Without a fix no result intent is set at all, and only the alert dialog reports it.
		assertNull(shadowOf(activity).getResultIntent());
		assertEquals("Not able to get a location fix. Sorry.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
