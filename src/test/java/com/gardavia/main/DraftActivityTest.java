/*
 * Checks that a crumb saved locally as a draft reopens from the Drafts screen into CreateCrumb
 * with its text, picture and place. Sending it must update that same row and post it to the
 * server. The draft is written straight through CommentsDataSource before navigating, so the
 * Drafts list reads it on its first load. The test then checks both sides: the local table still
 * holds one row with the original id, and StandIn.server.crumbs receives the edited text with the
 * draft's venue.
 */
package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavia.StandIn;
import com.gardavia.main.crumb.CreateCrumb;
import com.gardavia.main.crumb.CreateCrumbTest;
import com.gardavia.provider.Crumb;
import com.gardavia.sqldb.CommentsDataSource;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CrumbsServer;

@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest extends StandIn {

	@Test
	public void reopensADraftWithItsPlaceAndSendsItUpdatingTheSameRow() throws Exception {
		CreateCrumbTest.logIn("drafter");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CommentsDataSource rows = new CommentsDataSource(home);
		rows.open();
		// Longitude is passed before latitude here (-9.1466, 38.7096). The posted latitude check
		// below shows that order survives the round trip.
		Crumb saved = rows.createCrumb(null, "At the bakery", CreateCrumbTest.picture().getPath(), -9.1466, 38.7096,
				"Bica Bakery", "4f0a1b2c3d4e5f6a7b8c9d06");
		rows.close();

		StandIn.choose(home, "Drafts");
		DraftActivity drafts = StandIn.next(home, DraftActivity.class);
		ListView list = (ListView) drafts.findViewById(R.id.exploreUserListView);
		// Idling the main looper lets the list lay out its rows; before that, getChildAt(0) has no
		// row to return.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals("At the bakery", ((TextView) row.findViewById(R.id.crumbText)).getText().toString());
		row.findViewById(R.id.crumbImage).performClick();
		CreateCrumb create = StandIn.next(drafts, CreateCrumb.class);
		EditText text = (EditText) create.findViewById(R.id.crumbText);
		assertEquals("At the bakery", text.getText().toString());
		assertNotNull(((ImageView) create.findViewById(R.id.imageView)).getDrawable());
		assertEquals("Bica Bakery", ((TextView) create.findViewById(R.id.locationText)).getText().toString());
		// a fix and a connectivity change keep the draft's place
		CreateCrumbTest.fix(38.7077, -9.1365);
		create.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bica Bakery", ((TextView) create.findViewById(R.id.locationText)).getText().toString());

		text.setText("Best bread in town");
		StandIn.choose(create, "Preview");
		rows.open();
		ArrayList<Crumb> now = rows.getAllCrumbs();
		rows.close();
		// One row with the saved id means sending updated the draft in place. A second row would
		// mean the send inserted a new crumb.
		assertEquals(1, now.size());
		assertEquals(saved.getId(), now.get(0).getId());
		assertEquals("Best bread in town", now.get(0).getCrumbInfo());
		// The post reaches the server after Preview returns, so the test waits for the map to fill
		// before reading its only entry.
		StandIn.waitFor(() -> !StandIn.server.crumbs.isEmpty());
		CrumbsServer.Crumb posted = StandIn.server.crumbs.values().iterator().next();
		assertEquals("Best bread in town", posted.text);
		assertEquals("4f0a1b2c3d4e5f6a7b8c9d06", posted.venueId);
		assertEquals("Bica Bakery", posted.venueName);
		assertEquals(38.7096, posted.latitude, 1e-6);
		assertTrue(posted.image.length > 0);
	}
}
