/*
 * Starts the app's small activities and views under Robolectric and checks what each one shows:
 * the main layout, the map screen's MapView, a toast raised by a test broadcast, the rows
 * MyListFragment lists, and the text the two list adapters bind into a row. Everything runs in one
 * test method, so the MainActivity built first also serves as the context for the adapter checks
 * further down.
 */
package com.gardavia.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.location.MapActivity;
import com.gardavia.location.MyListFragment;
import com.gardavia.main.R;
import com.gardavia.provider.Location;
import com.gardavia.services.NotificationReciever;
import com.gardavia.util.LocationListAdapter;
import com.gardavia.util.CrumbsAdapter.SearchAddressAdapater;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	@Test
	public void smallEntryPointsStartWithTheirLayoutsAndRowsBind() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.crumbsUp));
		// NotificationReciever is only set up and never inspected, so this step passes as long as
		// setup does not throw.
		Robolectric.buildActivity(NotificationReciever.class).setup();
		Activity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// android.R.id.content is the frame that holds an activity's content view, so its first
		// child is whatever MapActivity set as its content.
		assertTrue(((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0) instanceof MapView);

		// The test expects the toast text "Here" after this broadcast, so a receiver registered
		// while MainActivity was set up must show it.
		main.sendBroadcast(new Intent("de.speech.TEST_INTENT"));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Here", ShadowToast.getTextOfLatestToast());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyListFragment()).commit();
		// commit only queues the transaction, and executing it now creates the fragment's view so
		// that its rows can be counted.
		host.getSupportFragmentManager().executePendingTransactions();
		ViewGroup rows = (ViewGroup) host.findViewById(R.id.fragmentLocationContent);
		assertEquals(3, rows.getChildCount());
		assertEquals("hello", ((TextView) rows.getChildAt(2)).getText().toString());

		Location location = new Location();
		location.address = "Rua Augusta 2";
		// Passing null for convertView and for the parent asks the adapter for a new row built
		// only from this one Location.
		View row = new LocationListAdapter(null, main, R.layout.location_list_item,
				new ArrayList<Location>(Arrays.asList(location))).getView(0, null, null);
		assertEquals("Rua Augusta 2", ((TextView) row.findViewById(R.id.address)).getText().toString());

		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "Rua Augusta 2");
		address.setLocality("Lisbon");
		address.setAdminArea("Lisboa");
		// main is passed twice, as the context and as the last argument; the expected text joins
		// the address line, locality and admin area with ", ", giving "Rua Augusta 2, Lisbon,
		// Lisboa".
		row = new SearchAddressAdapater(main, R.layout.search_list, new ArrayList<Address>(Arrays.asList(address)),
				main).getView(0, null, null);
		assertEquals("Rua Augusta 2, Lisbon, Lisboa", ((TextView) row.findViewById(R.id.addressText)).getText().toString());
	}
}
