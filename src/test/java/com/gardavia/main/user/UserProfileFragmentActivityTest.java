/*
 * Tests the user profile screen against the server stub, on a screen tall enough that every row is
 * laid out. The seed gives one user a crumb, a crumb-up on another user's crumb, a follow, and
 * coordinates. The first test opens that profile from Explore and checks the header, the crumb-up
 * list, following, and each list tab. The second test opens one's own profile and replaces the
 * display picture through the gallery and CropImage, including an upload that fails after the
 * screen is left. The third test finishes a crop after the profile is recreated. texts joins the
 * visible text with "|" so whole rows can be matched.
 */
package com.gardavia.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cropimage.CropImage;
import com.gardavia.StandIn;
import com.gardavia.main.DraftActivity;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.provider.Crumb;
import com.gardavia.util.UserListAdapter.UserListAdapter;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough for all rows
public class UserProfileFragmentActivityTest extends StandIn {

	/**
	 * Ids of the three seeded users, set once for the class.
	 */
	static String ann, bob, cat;

	@BeforeClass
	public static void seed() throws Exception {
		ann = StandIn.signUp("Ann Avery", "ann", "pw");
		// Bob, in Lisbon, posts a crumb, crumbs up Cat's and follows Cat
		bob = new JSONObject(StandIn.post("accounts/", null, "full_name=Bob+Brown&username=bob&password=pw"
				+ "&email_address=bob%40example.com&latitude=38.7077&longitude=-9.1365")).getString("id");
		cat = StandIn.signUp("Cat Cole", "cat", "pw");
		String bobT = StandIn.token("bob", "pw");
		byte[] jpeg = "JPEG".getBytes();
		StandIn.postCrumb(bob, bobT, jpeg, "text", "Bob's bread", "venue_name", "");
		String cats = StandIn.postCrumb(cat, StandIn.token("cat", "pw"), jpeg, "text", "Cat's cake", "venue_name", "")
				.getString("id");
		// With bob's crumb-up in place, ann's crumb-up in the first test raises the count to 2.
		StandIn.post("crumbs/" + cats + "/crumbsup/", bobT, "");
		StandIn.post("users/" + cat + "/follow/", bobT, "");
	}

	@Test
	public void anotherUsersProfileFollowsAndShowsTheirLists() throws Exception {
		HomeActivity home = StandIn.home(ann, StandIn.token("ann", "pw"));
		StandIn.choose(home, "Explore");
		ListView explore = (ListView) home.findViewById(R.id.exploreUserListView);
		// Explore shows two rows once its UserListAdapter is set; row 0 opens the profile whose
		// header is checked next.
		StandIn.waitFor(() -> explore.getAdapter() instanceof UserListAdapter && explore.getChildCount() == 2);
		explore.getChildAt(0).findViewById(R.id.userDetailLayout).performClick();
		UserProfileFragmentActivity profile = StandIn.next(home, UserProfileFragmentActivity.class);

		// The header lists the name, username and city, then two counts and the action label, each
		// ending in "|".
		StandIn.waitFor(() -> texts(profile, R.id.fragmentHeaderContent).startsWith("Bob Brown|bob|Lisbon|1|0|Follow|"));
		StandIn.waitFor(() -> texts(profile, R.id.fragmentCrumbsUpListContent).contains("Cat's cake"));
		// crumbing it up here, then opening it, hands the crumb screen the new count and status
		View row = profile.findViewById(R.id.fragmentCrumbsUpListContent);
		row.findViewById(R.id.crumbsUp).performClick();
		row.findViewById(R.id.crumbImage).performClick();
		Crumb crumb = (Crumb) shadowOf(profile).getNextStartedActivity().getSerializableExtra("Crumb");
		// The crumb-up made in the list reaches the opened crumb: a count of 2 and a status of
		// true in the serialized "Crumb" extra.
		assertEquals("2|true", crumb.crumbsUpCount + "|" + crumb.crumbsUpStatus);
		profile.findViewById(R.id.actionBtn).performClick();
		// The label changes at once, while the follow reaches the server later, hence the wait.
		assertEquals("Following", ((TextView) profile.findViewById(R.id.actionBtn)).getText());
		StandIn.waitFor(() -> StandIn.server.follows.containsKey(ann) && StandIn.server.follows.get(ann).contains(bob));

		profile.findViewById(R.id.onClick_crumbsList).performClick();
		StandIn.waitFor(() -> texts(profile, R.id.fragmentCreatedCrumbListContent).contains("Bob's bread"));
		profile.findViewById(R.id.followingList).performClick();
		StandIn.waitFor(() -> texts(profile, R.id.fragmentFollowingListContent).contains("Cat Cole"));
		profile.findViewById(R.id.onClick_followersList).performClick();
		// After the follow, ann appears among this profile's followers.
		StandIn.waitFor(() -> texts(profile, R.id.fragmentFollowersListContent).contains("Ann Avery"));
		// Follow on one's own row is refused
		profile.findViewById(R.id.fragmentFollowersListContent).findViewById(R.id.followBtn).performClick();
		assertEquals("You almost fooled us there :)", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.onClick_crumbsUpList).performClick();
		// Switching back to the crumb-up tab hides the followers list, so its visible text becomes
		// empty.
		StandIn.waitFor(() -> texts(profile, R.id.fragmentCrumbsUpListContent).contains("Cat's cake")
				&& texts(profile, R.id.fragmentFollowersListContent).isEmpty());
	}

	@Test
	public void ownProfileOffersAddCrumbDraftsAndANewDisplayPicture() throws Exception {
		HomeActivity home = StandIn.home(ann, StandIn.token("ann", "pw"));
		StandIn.choose(home, "Profile");
		UserProfileFragmentActivity profile = StandIn.next(home, UserProfileFragmentActivity.class);
		StandIn.waitFor(() -> texts(profile, R.id.fragmentHeaderContent).contains("Ann Avery"));
		// On one's own profile the action button reads "Add Crumb", and the drafts button shows
		// and opens DraftActivity.
		assertEquals("Add Crumb", ((TextView) profile.findViewById(R.id.actionBtn)).getText());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.actionDraftBtn).getVisibility());
		profile.findViewById(R.id.actionDraftBtn).performClick();
		assertEquals(DraftActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// Gallery; the host's picker gives a 1600x1200 photo, CropImage crops it, the app uploads it
		profile.findViewById(R.id.userProfileDisplayPicture).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File photo = Files.write(new File(profile.getCacheDir(), "photo.jpg").toPath(), StandIn.picture(1600, 1200)).toFile();
		// The gallery request is answered with the photo's URI, and the screen then starts
		// CropImage for a result.
		shadowOf(profile).receiveResult(forResult(profile).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = forResult(profile).intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		StandIn.handBack(profile, Robolectric.buildActivity(CropImage.class, crop).setup().get());

		StandIn.waitFor(() -> "Display picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps a URL for the new picture, and what that URL returns must decode as a
		// bitmap.
		assertNotNull(BitmapFactory.decodeStream(new URL(StandIn.server.users.get(ann).displayPicture).openStream()));

		// with no network (nothing listening) the user leaves before the next upload fails: no dialog on the left screen
		profile.findViewById(R.id.userProfileDisplayPicture).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(profile).receiveResult(forResult(profile).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		crop = forResult(profile).intent;
		// The API URL is pointed at port 1 on loopback, where nothing listens, for this upload
		// only; it is restored so later requests reach the stub again.
		String api = System.getProperty("crumbs.api.url");
		System.setProperty("crumbs.api.url", "http://127.0.0.1:1/");
		StandIn.handBack(profile, Robolectric.buildActivity(CropImage.class, crop).setup().get());
		System.setProperty("crumbs.api.url", api);
		// The screen finishes before the failure arrives; the sleep and the idle let that failure
		// run on the main looper, and no "Network Error" dialog may follow.
		profile.finish();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aDisplayPictureCroppedWhileTheProfileIsRecreatedIsUploaded() throws Exception {
		StandIn.home(ann, StandIn.token("ann", "pw"));
		ActivityController<UserProfileFragmentActivity> c = Robolectric.buildActivity(UserProfileFragmentActivity.class,
				new Intent().putExtra("userID", ann)).setup();
		StandIn.waitFor(() -> texts(c.get(), R.id.fragmentHeaderContent).contains("Ann Avery"));
		c.get().findViewById(R.id.userProfileDisplayPicture).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File photo = Files.write(new File(c.get().getCacheDir(), "photo.jpg").toPath(), StandIn.picture(600, 400)).toFile();
		shadowOf(c.get()).receiveResult(forResult(c.get()).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = forResult(c.get()).intent;
		// the system recreates the profile while the crop screen is open
		StandIn.handBack(c.recreate().get(), Robolectric.buildActivity(CropImage.class, crop).setup().get());
		StandIn.waitFor(() -> "Display picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity started for a result (Home's start of the profile is not one). */
	static IntentForResult forResult(Activity activity) throws Exception {
		// A one-slot array lets the lambda keep the found entry, since it can only capture
		// effectively final variables.
		IntentForResult[] next = new IntentForResult[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
				&& next[0].requestCode >= 0);
		return next[0];
	}

	/** The visible texts inside a view, each followed by "|". */
	static String texts(Activity activity, int id) {
		return texts(activity.findViewById(id));
	}

	static String texts(View view) {
		// A hidden view adds nothing and neither do its children. Buttons are TextViews, so labels
		// such as "Follow" appear, and children are visited in order, giving strings like "Bob
		// Brown|bob|...".
		String s = view.getVisibility() == View.VISIBLE && view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}
}
