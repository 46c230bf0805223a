/*
 * Tests CrumbView against the server stub, with three users signed up once for the class: a
 * creator, a viewer and a third user who comments and crumbs up. open builds CrumbView the way a
 * feed row does, by fetching the crumb's JSON and passing the parsed crumb as the "Crumb" extra.
 * One test instead stores the id under "crID" and lets the view fetch the crumb itself. The tests
 * cover the shown fields, posting comments, crumb-up toggling mirrored on the server, the share
 * chooser and map intents, the limit of ten inline comments, and the crumb-up avatars.
 */
package com.gardavia.main.crumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavia.StandIn;
import com.gardavia.main.R;
import com.gardavia.main.comment.CommentList;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.provider.Activities;
import com.gardavia.provider.CrumbsSession;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrumbViewTest extends StandIn {

	/**
	 * Ids and tokens of the three seeded users; each test posts its own crumb, so the tests share
	 * users but not crumbs.
	 */
	static String cara, caraToken, vic, vicToken, ann, annToken;

	@BeforeClass
	public static void seedUsers() throws Exception {
		cara = StandIn.signUp("Cara Baker", "cara", "secret1");
		caraToken = StandIn.token("cara", "secret1");
		vic = StandIn.signUp("Vic Viewer", "vic", "secret1");
		vicToken = StandIn.token("vic", "secret1");
		ann = StandIn.signUp("Ann Other", "ann", "secret1");
		annToken = StandIn.token("ann", "secret1");
	}

	@Test
	public void showsARowsCrumbAndCommentsCrumbsUpAndBackSharesMapsAndOpensItsCreator() throws Exception {
		String id = postCrumb("Rye loaf");
		// The comment and the crumb-up exist before the view opens, so it shows a count of 1 and
		// one comment row.
		StandIn.post("crumbs/" + id + "/comments/", annToken, "text=Looks+good");
		StandIn.post("crumbs/" + id + "/crumbsup/", annToken, "crumbid=" + id);
		// Sets both the stored login and the session user id, so the viewer's comments and
		// crumb-ups are attributed to them.
		useApp(vic, vicToken);
		CrumbView view = open(id);
		assertEquals("Rye loaf", text(view.findViewById(R.id.crumbText)));
		assertEquals("Old Mill", text(view.findViewById(R.id.location)));
		assertTrue(text(view.findViewById(R.id.prettyDate)).endsWith(" ago "));
		assertEquals("Cara Baker", text(view.findViewById(R.id.crumbCreator)));
		assertEquals("1", text(view.findViewById(R.id.crumbsUpCount)));
		LinearLayout comments = (LinearLayout) view.findViewById(R.id.commentFragmentLayout);
		StandIn.waitFor(() -> comments.getChildCount() == 1);
		assertEquals("Looks good", text(comments.getChildAt(0).findViewById(R.id.commentText)));

		((LinearLayout) view.findViewById(R.id.actionButtons)).getChildAt(2).performClick();
		View post = view.findViewById(R.id.fragmentPostContent);
		((EditText) post.findViewById(R.id.commentText)).setText("Mine too");
		post.findViewById(R.id.fragmentCommentPostBtn).performClick();
		StandIn.waitFor(() -> comments.getChildCount() == 2);
		assertEquals("Mine too", text(comments.getChildAt(1).findViewById(R.id.commentText)));
		// The server stores the new comment second, under the viewer's id.
		assertEquals(vic, StandIn.server.crumbs.get(id).comments.get(1).userId);

		view.findViewById(R.id.crumbUpBtn).performClick();
		// The label changes at once, before the server records the crumb-up, which is why the wait
		// below is needed.
		assertEquals("It's Superb", text(view.findViewById(R.id.crumbUpBtn)));
		StandIn.waitFor(() -> StandIn.server.crumbs.get(id).ups.containsKey(vic));
		view.findViewById(R.id.crumbUpBtn).performClick();
		assertEquals("Crumb Up", text(view.findViewById(R.id.crumbUpBtn)));
		// A second click reverses the label and, after the request, the server's record.
		StandIn.waitFor(() -> !StandIn.server.crumbs.get(id).ups.containsKey(vic));

		view.findViewById(R.id.Share).performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(StandIn.server.baseUrl() + "p/" + id));
		view.findViewById(R.id.mapView).performClick();
		// The map intent is a geo URI with the crumb's coordinates at six decimals: 12.5 becomes
		// "12.500000" and -3.25 becomes "-3.250000".
		assertTrue(shadowOf(view).getNextStartedActivity().getDataString().startsWith("geo:12.500000,-3.250000?"));
		view.findViewById(R.id.Share).performClick();
		share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Rye loaf "));
		view.findViewById(R.id.crumbCreator).performClick();
		Intent profile = shadowOf(view).getNextStartedActivity();
		assertEquals(UserProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(cara, profile.getStringExtra("userID"));
	}

	@Test
	public void byStoredIdShowsTheFetchedCrumbRefusesCrumbingUpOnesOwnAndCommentsAndShares() throws Exception {
		String id = postCrumb("Oat bread");
		useApp(cara, caraToken);
		// With no "Crumb" extra, the view uses the id stored under "crID" and fetches the crumb,
		// so the test waits for its text.
		RuntimeEnvironment.getApplication().getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).edit().putString("crID", id).commit();
		CrumbView view = Robolectric.buildActivity(CrumbView.class).setup().get();
		StandIn.waitFor(() -> text(view.findViewById(R.id.crumbText)).equals("Oat bread"));
		assertEquals("Cara Baker", text(view.findViewById(R.id.crumbCreator)));
		view.findViewById(R.id.crumbUpBtn).performClick();
		// Crumbing up one's own crumb only shows a toast; the label keeps "Crumb Up".
		assertEquals("Hey! This crumb belongs to you. ", ShadowToast.getTextOfLatestToast());
		assertEquals("Crumb Up", text(view.findViewById(R.id.crumbUpBtn)));
		View post = view.findViewById(R.id.fragmentPostContent);
		((EditText) post.findViewById(R.id.commentText)).setText("Fresh");
		post.findViewById(R.id.fragmentCommentPostBtn).performClick();
		StandIn.waitFor(() -> StandIn.server.crumbs.get(id).comments.size() == 1);
		view.findViewById(R.id.Share).performClick();
		Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(StandIn.server.baseUrl() + "p/" + id));
	}

	@Test
	public void showsTenCommentsWithAllInCommentListAndRefusesAnEmptyOne() throws Exception {
		String id = postCrumb("Spelt rolls");
		// Eleven comments, one more than the view lists inline.
		for (int i = 1; i <= 11; i++)
			StandIn.post("crumbs/" + id + "/comments/", annToken, "text=c" + i);
		useApp(vic, vicToken);
		CrumbView view = open(id);
		LinearLayout comments = (LinearLayout) view.findViewById(R.id.commentFragmentLayout);
		// Only ten rows are shown inline; viewComments becomes visible and opens CommentList,
		// which holds all eleven.
		StandIn.waitFor(() -> comments.getChildCount() == 10);
		View more = view.findViewById(R.id.viewComments);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		ListView all = (ListView) StandIn.next(view, CommentList.class).findViewById(R.id.CommentListView);
		assertEquals(11, all.getAdapter().getCount());

		View post = view.findViewById(R.id.fragmentPostContent);
		EditText field = (EditText) post.findViewById(R.id.commentText);
		post.findViewById(R.id.fragmentCommentPostBtn).performClick();
		// An empty field is refused locally with an error on the field.
		assertEquals("Please enter your comment .", field.getError().toString());
		// a blank one passes that check, but the server refuses it: the user is told and keeps the text
		field.setText(" ");
		post.findViewById(R.id.fragmentCommentPostBtn).performClick();
		StandIn.waitFor(() -> "Oops ! Comment not posted , try again .".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(" ", field.getText().toString());
	}

	@Test
	public void fiveCrumbUpUsersShowFourAvatarsThatOpenTheListElseItsToast() throws Exception {
		String id = postCrumb("Seed cake");
		StandIn.signUp("Dora Dale", "dora", "secret1");
		StandIn.signUp("Eve Eady", "eve", "secret1");
		// The creator is among the five users who crumb up.
		for (String user : new String[] { "ann", "vic", "cara", "dora", "eve" })
			StandIn.post("crumbs/" + id + "/crumbsup/", StandIn.token(user, "secret1"), "crumbid=" + id);
		useApp(vic, vicToken);
		CrumbView view = open(id);
		LinearLayout avatars = (LinearLayout) view.findViewById(R.id.crumbsUpUserlayout);
		// Five users produce only four avatars; clicking one opens the full list of five.
		StandIn.waitFor(() -> avatars.getChildCount() == 4);
		avatars.getChildAt(0).performClick();
		CrumbsUpUserActivity list = StandIn.next(view, CrumbsUpUserActivity.class);
		StandIn.waitFor(() -> list.exploreUserListView.getAdapter() != null);
		assertEquals(5, list.exploreUserListView.getAdapter().getCount());

		CrumbView none = open(postCrumb("Plain bun"));
		// With no crumb-ups, the count still opens the list, which shows a toast and never gets an
		// adapter.
		none.findViewById(R.id.crumbsUpCount).performClick();
		CrumbsUpUserActivity empty = StandIn.next(none, CrumbsUpUserActivity.class);
		StandIn.waitFor(() -> "Oops ! No one crumb ups , be the first .".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(empty.exploreUserListView.getAdapter());
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void useApp(String id, String token) {
		StandIn.logIn(id, token);
		CrumbsSession.setUserID(id);
	}

	/** Opens CrumbView as a feed row does, with the row's crumb as the "Crumb" extra. */
	static CrumbView open(String id) throws Exception {
		// The fetched object is wrapped in a one-element array because getJSONCrumbUps parses an
		// array; index 0 is this crumb.
		String json = StandIn.get("crumbs/" + id, vicToken);
		Intent row = new Intent(RuntimeEnvironment.getApplication(), CrumbView.class)
				.putExtra("Crumb", Activities.getJSONCrumbUps(new JSONArray("[" + json + "]")).get(0));
		return Robolectric.buildActivity(CrumbView.class, row).setup().get();
	}

	/** Cara posts a crumb at the Old Mill (12.5, -3.25) as the app's multipart POST does. */
	static String postCrumb(String text) throws Exception {
		// Field names and values alternate; the empty venue_id and the 12.5, -3.25 coordinates
		// feed the venue text and map assertions above.
		return StandIn.postCrumb(cara, caraToken, "jpeg".getBytes(), "text", text, "crumb_share", "0", "venue_id", "",
				"venue_name", "Old Mill", "latitude", "12.5", "longitude", "-3.25").getString("id");
	}
}
