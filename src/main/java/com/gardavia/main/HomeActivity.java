/*
 * The signed-in start screen. onCreate fixes the user id in CrumbsSession and loads the feed, and
 * the options menu switches the one list between the feed, explore users and editors' picks, or
 * opens other screens. Each show method asks a provider for data and swaps in a new adapter only
 * in its success callback, so the list keeps its old contents until then. onResume reloads the
 * feed only when the session's refresh state asks for it.
 */
package com.gardavia.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.crumb.AccountInfo;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.provider.Activities;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.Explore;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.sqldb.CrumbsDataHandler;
import com.gardavia.util.ImageUploadHandler;
import com.gardavia.util.UserListAdapter.CrumbsViewAdapter;
import com.gardavia.util.UserListAdapter.UserListAdapter;
import com.gardavia.util.UserListAdapter.UserPickEditorsAdapter;
import com.gardavia.util.UserListAdapter.UserProfileHeaderFragment;

import org.json.JSONArray;
import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The logged-in home: the feed, explore or the editors' picks in one list, chosen from the menu,
 * and the ways to the own profile, a new crumb, the drafts and the account.
 */
@ContentView(R.layout.tab_explore)
public class HomeActivity extends RoboSherlockActivity {

	/**
	 * Menu item ids; onOptionsItemSelected maps each back to its action, and any other id goes to
	 * the superclass.
	 */
	private static final int FEED = 1, EXPLORE = 2, EDITORS_PICKS = 3, PROFILE = 4,
			NEW_CRUMB = 5, DRAFTS = 6, ACCOUNT = 7;

	@InjectView(R.id.exploreUserListView)
	ListView listView;

	String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened without the extra (from a profile header), the stored login is the user.
		userID = getIntent().getStringExtra("userID");
		if (userID == null)
			userID = getSharedPreferences("CRUMBS", MODE_PRIVATE).getString("USER_ID", "");
		// The session gets the user and this activity before the first load starts.
		CrumbsSession.setUserID(userID);
		CrumbsSession.setMainActivity(this);
		CrumbsSession.setHomeActivity(this);
		CrumbsSession.setUser(userID, this);
		// Cleared before the first load, so the onResume that follows onCreate finds no refresh
		// asked and does not load the feed a second time.
		CrumbsSession.setRefreshFalse();
		showFeed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CrumbsSession.getRefreshState()) {
			// Cleared before reloading, so one request from the session gives one reload.
			CrumbsSession.setRefreshFalse();
			showFeed();
		}
	}

	void showFeed() {
		new Activities(this).crumbs(new CrumbsResponse() {
			@Override
			public void onSuccess() {
				// The feed is read back from what CrumbsDataHandler stores, not from the callback,
				// and parsed as a JSON array whose crumb-ups fill the adapter.
				String json = new CrumbsDataHandler(HomeActivity.this).getJsonCrumbs().getCrumbData();
				try {
					listView.setAdapter(new CrumbsViewAdapter(HomeActivity.this, R.layout.home_crumbs_view,
							Activities.getJSONCrumbUps(new JSONArray(json)), HomeActivity.this));
				} catch (JSONException e) {
					// On a parse error the failure goes to BugSense and the list keeps what it
					// showed.
					BugSenseHandler.sendExceptionMessage("Home", "Feed", e);
				}
			}
		});
	}

	void showExplore() {
		final Explore explore = new Explore(this);
		explore.getUsers(new CrumbsResponse() {
			@Override
			public void onSuccess() {
				// explore.users is read only inside the callback, once the request has succeeded;
				// that is why explore is final and shared with it.
				listView.setAdapter(new UserListAdapter(HomeActivity.this, R.layout.user_list_item,
						explore.users, HomeActivity.this));
			}
		});
	}

	void showEditorsPicks() {
		final Crumb crumb = new Crumb(this);
		crumb.getEditorsPicCrumbups(new CrumbsResponse() {
			@Override
			public void onSuccess() {
				listView.setAdapter(new UserPickEditorsAdapter(HomeActivity.this, R.layout.home_crumbs_view,
						crumb.crumbUps, HomeActivity.this));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The fourth argument is the display order, 0 to 6, so items appear in the order they are
		// added.
		menu.add(0, FEED, 0, "Feed");
		menu.add(0, EXPLORE, 1, "Explore");
		menu.add(0, EDITORS_PICKS, 2, "Editors' picks");
		menu.add(0, PROFILE, 3, "Profile");
		menu.add(0, NEW_CRUMB, 4, "New crumb");
		menu.add(0, DRAFTS, 5, "Drafts");
		menu.add(0, ACCOUNT, 6, "Account");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case FEED:
			showFeed();
			return true;
		case EXPLORE:
			showExplore();
			return true;
		case EDITORS_PICKS:
			showEditorsPicks();
			return true;
		case PROFILE:
			// The profile opened is this screen's user, which is the id from the intent when one
			// came in.
			startActivity(new Intent(this, UserProfileFragmentActivity.class).putExtra("userID", userID));
			return true;
		case NEW_CRUMB:
			// New crumb opens the image upload screen with the profile header's crumb image
			// request code.
			startActivity(new Intent(this, ImageUploadHandler.class).putExtra("ImageUploadRequest",
					UserProfileHeaderFragment.SELECT_CRUMB_IMAGE));
			return true;
		case DRAFTS:
			startActivity(new Intent(this, DraftActivity.class));
			return true;
		case ACCOUNT:
			startActivity(new Intent(this, AccountInfo.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
