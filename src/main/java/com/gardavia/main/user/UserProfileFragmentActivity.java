/*
 * Shows a user profile screen with a header fragment on top and, below it, one of four lists
 * (crumb ups, created crumbs, following, followers), each in its own container layout. onCreate
 * reads the required "userID" extra, then adds the header and the crumb-ups list. The header
 * reports button presses through onButtonClicked, which either swaps in the chosen list or starts
 * image picking. Picked images return through onImageSaved, where they are either uploaded as the
 * display picture or handed to CreateCrumb. List and header transactions use the support fragment
 * manager, while onKeyDown checks the framework manager to decide when back closes the screen.
 */
package com.gardavia.main.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.DraftActivity;
import com.gardavia.main.R;
import com.gardavia.main.crumb.CreateCrumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.util.CrumbsImageActivity;
import com.gardavia.util.UserListAdapter.CrumbsViewFragment;
import com.gardavia.util.UserListAdapter.UserListFragment;
import com.gardavia.util.UserListAdapter.UserProfileHeaderFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;

import org.json.JSONException;

import roboguice.inject.ContentView;

/**
 * The UserProfileFragmentActivity class is used to view the profile of a user
 * together with its crumb ups, created crumbs, followers and following lists.
 */

@ContentView(R.layout.userprofile_main_fragment)
public class UserProfileFragmentActivity extends CrumbsImageActivity implements
		UserProfileHeaderFragment.OnHeadlineSelectedListener {

	

	/**
	 * Id of the profile being shown, taken from the launching intent's "userID" extra and readable
	 * through getCurrentuserID.
	 */
	String currentUserID;

	/**
	 * Position and request keys shared with the header: onButtonClicked compares the pressed
	 * position against 1 to 6, the list fragments receive 1 to 4 as their request key, and
	 * onImageSaved branches on 6 and 7.
	 */
	private int CRUMB_UPS = 1;
	private int CREATED_CRUMBS = 2;
	private int FOLLOWING_USERS = 3;
	private int FOLLOWERS = 4;
	/**
	 * onButtonClicked maps this position to CRUMB_PIC (7) before picking an image, so onImageSaved
	 * compares against 7, never 5.
	 */
	private int CREATE_CRUMB = 5;
	private int USER_DISPLAY_PIC = 6;
	private int CRUMB_PIC = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// The four list containers are kept in fields so that onButtonClicked can hide, show or
		// empty them later.
		followingLayout = (LinearLayout) findViewById(R.id.fragmentFollowingListContent);
		followersLayout = (LinearLayout) findViewById(R.id.fragmentFollowersListContent);
		crumbUpsLayout = (LinearLayout) findViewById(R.id.fragmentCrumbsUpListContent);
		createdCrumbsLayout = (LinearLayout) findViewById(R.id.fragmentCreatedCrumbListContent);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry a "userID" string extra; if the extras or that key are
		// missing, this line throws and the activity fails to start.
		currentUserID = extras.getString("userID").toString();
		/* check for the fragment */

		userProfileHeaderFragment();
		// The crumb-ups list is shown first; both adds are skipped when the manager already holds
		// a fragment in that container, for example one restored after a configuration change.
		userCrumbsUpFragment();
		setCurrentuserID(currentUserID);
	}

	public String setCurrentuserID(String id) {
		currentUserID = id;
		return id;
	}

	public String getCurrentuserID() {
		return currentUserID;
	}

	/**
	 * The header is committed without a back stack entry, so it belongs to the screen's base state
	 * and back cannot undo it.
	 */
	public void userProfileHeaderFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = (fm.findFragmentById(R.id.fragmentHeaderContent));
		// Only add the header fragment if it is not there yet
		if (fragment == null) {

			FragmentTransaction ft = fm.beginTransaction();
			UserProfileHeaderFragment userProfileHeaderFragment = new UserProfileHeaderFragment();

			ft.add(R.id.fragmentHeaderContent, userProfileHeaderFragment);

			ft.commit();

		}

	}

	// list fragment
	public void userListFragment() {
		// Uses the same add-once pattern as the header, for a followers list keyed FOLLOWERS (4)
		// in the followers container.
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = (fm.findFragmentById(R.id.fragmentFollowersListContent));

		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			UserListFragment userListFragment = new UserListFragment();
			userListFragment.setRequestKey(FOLLOWERS);

			ft.add(R.id.fragmentFollowersListContent, userListFragment);
			// Commit the transaction
			ft.commit();

		}

	}

	// userCrumbsUp list fragment
	public void userCrumbsUpFragment() {
		// Adds the crumb-ups list keyed CRUMB_UPS (1); like the header, it is committed without
		// addToBackStack.
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = (fm.findFragmentById(R.id.fragmentCrumbsUpListContent));

		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			CrumbsViewFragment crumbsViewFragment = new CrumbsViewFragment();
			crumbsViewFragment.setRequestKey(CRUMB_UPS);
			ft.add(R.id.fragmentCrumbsUpListContent, crumbsViewFragment);
			// Commit the transaction
			ft.commit();

		}

	}
	public LinearLayout followingLayout;
	public LinearLayout followersLayout;
	public LinearLayout crumbUpsLayout;
	public LinearLayout createdCrumbsLayout;
	UserListFragment userListFragment;
	CrumbsViewFragment cumbsViewFragment;
	@Override
	public void onButtonClicked(int position) {
		// Each list branch sends one analytics event labelled with the chosen list before changing
		// fragments; any exception, the tracker's included, ends in the short toast below instead
		// of a crash.
		Tracker crumbsTracker = EasyTracker.getTracker();
		try {

			if (position == CRUMB_UPS) {
				crumbsTracker.sendEvent("ui_action", "button_press",
						"Crumb up list", 1L);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(new CrumbsViewFragment());
				ft.remove(new UserListFragment());
				CrumbsViewFragment crumbsViewFragment = new CrumbsViewFragment();
				crumbsViewFragment.setRequestKey(CRUMB_UPS);
				// This branch empties the other three containers with removeAllViews instead of
				// hiding them, and it makes only its own container visible.
				followersLayout.removeAllViews();
				followingLayout.removeAllViews();
				createdCrumbsLayout.removeAllViews();
				crumbUpsLayout.setVisibility(View.VISIBLE);
				// replace swaps whatever fragment sits in the target container for the new one,
				// and addToBackStack records that swap in the support manager's back stack.
				ft.replace(R.id.fragmentCrumbsUpListContent, crumbsViewFragment);
				ft.addToBackStack(null);
				ft.commit();
			} else if (position == CREATED_CRUMBS) {
				crumbsTracker.sendEvent("ui_action", "button_press",
						"Create Crumb", 1L);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(new CrumbsViewFragment());
				ft.remove(new UserListFragment());
				CrumbsViewFragment crumbsViewFragment = new CrumbsViewFragment();
				crumbsViewFragment.setRequestKey(CREATED_CRUMBS);
				// The other list branches hide the three other containers with GONE and show their
				// own, so only the selected list takes space; for example, position 2 leaves only
				// the created-crumbs container visible.
				followersLayout.setVisibility(View.GONE);
				followingLayout.setVisibility(View.GONE);
				crumbUpsLayout.setVisibility(View.GONE);
				createdCrumbsLayout.setVisibility(View.VISIBLE);

				ft.replace(R.id.fragmentCreatedCrumbListContent,
						crumbsViewFragment);
				ft.addToBackStack(null);
				ft.commit();
			} else if (position == FOLLOWING_USERS) {
				crumbsTracker.sendEvent("ui_action", "button_press",
						"Following list", 1L);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(new UserListFragment());
				ft.remove(new CrumbsViewFragment());
				UserListFragment userListFragment = new UserListFragment();
				userListFragment.setRequestKey(FOLLOWING_USERS);

				followersLayout.setVisibility(View.GONE);
				crumbUpsLayout.setVisibility(View.GONE);
				createdCrumbsLayout.setVisibility(View.GONE);
				followingLayout.setVisibility(View.VISIBLE);

				ft.replace(R.id.fragmentFollowingListContent, userListFragment);
				ft.addToBackStack(null);
				ft.commit();
			} else if (position == FOLLOWERS) {
				crumbsTracker.sendEvent("ui_action", "button_press",
						"Followers list", 1L);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(new CrumbsViewFragment());
				ft.remove(new UserListFragment());
				UserListFragment userListFragment = new UserListFragment();
				userListFragment.setRequestKey(FOLLOWERS);

				followingLayout.setVisibility(View.GONE);
				crumbUpsLayout.setVisibility(View.GONE);
				createdCrumbsLayout.setVisibility(View.GONE);
				followersLayout.setVisibility(View.VISIBLE);

				ft.replace(R.id.fragmentFollowersListContent, userListFragment);
				ft.addToBackStack(null);
				ft.commit();
			} else if (position == USER_DISPLAY_PIC) {
				// Image picking is delegated to chooseImage with an id; onImageSaved branches on
				// these same ids, 6 and 7.
				chooseImage(USER_DISPLAY_PIC);
			} else if (position == CREATE_CRUMB) {
				chooseImage(CRUMB_PIC);
			}

		} catch (Exception exception) {
			Toast.makeText(this, "Oops ! something went wrong ." ,Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick_Draft(View v) {

		// Opens DraftActivity on top of this screen without any extras.
		Intent draft = new Intent(this, DraftActivity.class);
		startActivity(draft);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library can track the time this
		// screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onImageCrop(String imagePath) {

		
	}

	@Override
	public void onImageSaved(String imagePath, int id) {
		// The picked image is uploaded as the display picture of the session user from
		// CrumbsSession.getUserID, who is not necessarily the profile being viewed.
		if(id ==USER_DISPLAY_PIC) {
			Bitmap photo = BitmapFactory.decodeFile(imagePath);
			Log.e("default image path ",imagePath);
			try {
				String userID = CrumbsSession.getUserID();
				User user = new User(userID, this);
				user.saveImage(new CrumbsResponse() {
					@Override
					public void onSuccess() {
						super.onSuccess();
						Toast.makeText(UserProfileFragmentActivity.this,
								"Display picture uploaded", Toast.LENGTH_SHORT)
								.show();
						// After a successful upload, a fresh header fragment replaces the current
						// one as a back-stack entry, so the header is rebuilt after the change.
						UserProfileHeaderFragment upf = new UserProfileHeaderFragment();
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragmentHeaderContent, upf);
						ft.addToBackStack(null);
						ft.commit();
					}
				}, photo);
			} catch (IOException e1) {
				// IO and JSON failures from building the User or starting the upload are only
				// reported to BugSense; the user sees no message.
				BugSenseHandler.sendException(e1);
			} catch (JSONException e1) {
				BugSenseHandler.sendException(e1);
			}
		} else if(id==CRUMB_PIC) {
			// For a new crumb, the file path goes into a nested Bundle under "bundle" with key
			// "filepath", together with "fromWhere" set to "create" and the CREATE_CRUMB action.
			Intent crumbCompose = new Intent(this, CreateCrumb.class);

			Bundle bundle = new Bundle();
			bundle.putString("filepath", imagePath);

			crumbCompose.putExtra("bundle", bundle);
			crumbCompose.putExtra("fromWhere", "create");
			crumbCompose.putExtra("action", CreateCrumb.CREATE_CRUMB);
			startActivity(crumbCompose);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);

		// getFragmentManager is the framework manager (API 11+, hence the lint suppression). It is
		// separate from the support manager that holds the list transactions. Other keys keep the
		// default handling's result.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getFragmentManager().getBackStackEntryCount() == 0) {
			// Returning false after finish reports the key as not consumed; the activity is
			// closing either way.
			this.finish();
			return false;
		}

		return handled;
	}
	
	/**
	 * Back presses that reach onBackPressed are ignored, so leaving the screen depends only on the
	 * onKeyDown check above.
	 */
	@Override 
    public void onBackPressed() {
        //do nothing 
    }
}
