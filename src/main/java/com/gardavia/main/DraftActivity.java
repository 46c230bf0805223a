/*
 * Shows the saved drafts in a list, reading them from the local crumbs store on every onResume so
 * that drafts changed on another screen appear on return.
 */
package com.gardavia.main;

import android.widget.ListView;

import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.sqldb.CommentsDataSource;
import com.gardavia.util.CrumbsAdapter.DraftViewAdapter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Lists the crumbs saved as drafts; the list is read again each time the screen shows.
 */
@ContentView(R.layout.tab_explore)
public class DraftActivity extends RoboSherlockActivity {

	@InjectView(R.id.exploreUserListView)
	ListView draftListView;

	@Override
	protected void onResume() {
		super.onResume();
		// The source is opened for this one read and closed once the adapter holds the result.
		CommentsDataSource dataSource = new CommentsDataSource(this);
		dataSource.open();
		draftListView.setAdapter(new DraftViewAdapter(this, R.layout.draft_view_list,
				dataSource.getAllCrumbs(), this));
		dataSource.close();
	}
}
