/*
 * Runs HomeActivity for a signed-in user against a server seeded with three users, one follow,
 * crumbs and a crumb-up. It checks the Feed, Explore and Editors' picks lists row by row. row()
 * joins the texts of the chosen views with "|", so one assertion covers a whole row. Each action
 * is checked right after the click, then on the server maps through waitFor, then again after
 * redraw(). That last check shows the adapter's stored items carry the change, not only the
 * clicked view. The list field is shared by the helpers and must be set before any of them runs.
 */
package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavia.StandIn;
import com.gardavia.main.crumb.CrumbView;
import com.gardavia.provider.Crumb;
import com.gardavia.util.UserListAdapter.UserListAdapter;
import com.gardavia.util.UserListAdapter.UserPickEditorsAdapter;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough for all rows
public class HomeActivityTest extends StandIn {

	ListView list;

	@Test
	public void feedExploreAndEditorsPicksWithTheirRowActions() throws Exception {
		String ann = StandIn.signUp("Ann Avery", "ann", "pw"), bob = StandIn.signUp("Bob Brown", "bob", "pw"),
				cat = StandIn.signUp("Cat Cole", "cat", "pw");
		String annT = StandIn.token("ann", "pw"), bobT = StandIn.token("bob", "pw");
		// Only bob is followed, so cat's crumb reaches the feed solely through bob's crumb-up
		// posted below.
		StandIn.post("users/" + bob + "/follow/", annT, "");
		byte[] jpeg = "JPEG".getBytes();
		StandIn.postCrumb(ann, annT, jpeg, "text", "Ann's tea", "venue_name", "");
		String bobsCrumb = StandIn.postCrumb(bob, bobT, jpeg, "text", "Bob's bread", "venue_name", "Arco Bookshop")
				.getString("id");
		String catsCrumb = StandIn.postCrumb(cat, StandIn.token("cat", "pw"), jpeg, "text", "Cat's cake", "venue_name", "")
				.getString("id");
		StandIn.post("crumbs/" + catsCrumb + "/crumbsup/", bobT, "");
		HomeActivity home = StandIn.home(ann, annT);
		list = (ListView) home.findViewById(R.id.exploreUserListView);

		// the feed: Cat's crumb that Bob crumbed up, Bob's crumb, Ann's own
		StandIn.waitFor(() -> list.getChildCount() == 3);
		// "1 followers" on cat's crumb belongs to bob, the user who crumbed it up; his one
		// follower is ann.
		assertEquals("Cat's cake|Cat Cole|Bob Brown|1 followers|1|0", row(0, R.id.crumbText, R.id.crumbCreator,
				R.id.username, R.id.followersCount, R.id.crumbsUp, R.id.commentButton));
		assertEquals("Bob's bread|Bob Brown|Arco Bookshop|0", row(1, R.id.crumbText, R.id.crumbCreator, R.id.location,
				R.id.crumbsUp));
		assertEquals("Ann's tea", row(2, R.id.crumbText));

		// crumb up on Bob's crumb, and back; on one's own only the toast
		Set<String> ups = StandIn.server.crumbs.get(bobsCrumb).ups.keySet();
		click(1, R.id.crumbsUp);
		// The count shows 1 right after the click, before the server records it. The view is
		// updated without waiting for the response.
		assertEquals("1", row(1, R.id.crumbsUp));
		StandIn.waitFor(() -> ups.contains(ann));
		redraw();
		// After redraw the tag still reads on, so the state is kept in the adapter's item and
		// survives the row being rebuilt.
		assertEquals("1|on", row(1, R.id.crumbsUp) + "|" + list.getChildAt(1).findViewById(R.id.crumbsUp).getTag());
		click(1, R.id.crumbsUp);
		assertEquals("0", row(1, R.id.crumbsUp));
		StandIn.waitFor(() -> ups.isEmpty());
		redraw();
		assertEquals("0|off", row(1, R.id.crumbsUp) + "|" + list.getChildAt(1).findViewById(R.id.crumbsUp).getTag());
		// Row 2 is ann's own crumb: the click only shows the toast, and the count stays 0.
		click(2, R.id.crumbsUp);
		assertEquals("We know you like your crumbs!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", row(2, R.id.crumbsUp));

		click(1, R.id.crumbImage);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(CrumbView.class.getName(), view.getComponent().getClassName());
		// The CrumbView intent carries the whole Crumb as a Serializable extra, and its id must
		// match bob's crumb.
		assertEquals(bobsCrumb, ((Crumb) view.getSerializableExtra("Crumb")).id);

		// explore: Bob (followed) and Cat; follow Cat, then unfollow
		StandIn.choose(home, "Explore");
		// Both the adapter type and the child count are awaited, because the old feed rows remain
		// until the explore adapter is set.
		StandIn.waitFor(() -> list.getAdapter() instanceof UserListAdapter && list.getChildCount() == 2);
		assertEquals("Bob Brown|Following", row(0, R.id.username, R.id.followBtn));
		assertEquals("Cat Cole|0 followers|Follow", row(1, R.id.username, R.id.followersCount, R.id.followBtn));
		// follows is the server's live set of users ann follows, so each assertion after waitFor
		// sees the change without another request.
		Set<String> follows = StandIn.server.follows.get(ann);
		click(1, R.id.followBtn);
		StandIn.waitFor(() -> row(1, R.id.followBtn).equals("Following"));
		assertTrue(follows.contains(cat));
		redraw();
		assertEquals("Following", row(1, R.id.followBtn));
		click(1, R.id.followBtn);
		StandIn.waitFor(() -> row(1, R.id.followBtn).equals("Follow"));
		assertFalse(follows.contains(cat));
		redraw();
		assertEquals("Follow", row(1, R.id.followBtn));

		// editors' picks: the stand-in picks the one crumb still crumbed up
		StandIn.choose(home, "Editors' picks");
		StandIn.waitFor(() -> list.getAdapter() instanceof UserPickEditorsAdapter && list.getChildCount() == 1);
		// Cat's crumb keeps bob's crumb-up while ann's on bob's crumb was undone, so it is the
		// only pick, with 1 CrumbUps.
		assertEquals("Cat's cake|Cat Cole|1 CrumbUps", row(0, R.id.crumbText, R.id.crumbCreator, R.id.crumbsUpCount));

		// with no network (nothing listening), Explore offers to retry
		String api = System.getProperty("crumbs.api.url");
		System.setProperty("crumbs.api.url", "http://127.0.0.1:1/");
		StandIn.choose(home, "Explore");
		// The property is restored right after choose, so only the request started by that choice
		// uses the unreachable address. The wait then sees the error dialog.
		System.setProperty("crumbs.api.url", api);
		StandIn.waitFor(() -> "Network Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** Rows drawn again from the adapter's items, as after scrolling away and back. */
	void redraw() {
		// Setting the same adapter again makes the ListView drop its children and call getView for
		// every row.
		list.setAdapter(list.getAdapter());
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int row, int id) {
		list.getChildAt(row).findViewById(id).performClick();
	}

	/** The texts of the views of a row, joined by "|". */
	String row(int row, int... ids) {
		String s = "";
		for (int id : ids)
			s += (s.isEmpty() ? "" : "|") + ((TextView) list.getChildAt(row).findViewById(id)).getText();
		return s;
	}
}
