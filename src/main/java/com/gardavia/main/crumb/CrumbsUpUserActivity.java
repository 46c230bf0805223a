/*
 * Lists the users who crumbed up one crumb, whose id arrives in the "crumbID" extra that
 * CrumbView.onClick_cumbsUpUser sets. onCreate starts Crumb.getCrumbsUpUsers; on success the
 * callback either shows a toast for an empty list or binds the loaded users to the list view
 * through UserListAdapter. onStart and onStop pair the analytics session.
 */
package com.gardavia.main.crumb;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavia.main.R;
import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.provider.Crumb;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.util.UserListAdapter.UserListAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.tab_explore)
public class CrumbsUpUserActivity extends RoboSherlockActivity {

	@InjectView(R.id.exploreUserListView) ListView exploreUserListView;
	@InjectView(R.id.listMessage) TextView listMessage;

	Crumb crumb;
	String crumbID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// The extra must be present; a null from getExtras or getString throws here.
		crumbID=extras.getString("crumbID").toString();
		listMessage.setText("User's list ");
		try{
			crumb = new Crumb(crumbID,this);
			crumb.getCrumbsUpUsers(new CrumbsResponse(){
				@Override 
				public void onSuccess(){
					// With no users the list view gets no adapter and stays empty; only the toast
					// is shown.
					if(crumb.users.size()==0){
						Toast.makeText(CrumbsUpUserActivity.this, "Oops ! No one crumb ups , be the first .", Toast.LENGTH_LONG).show();
					} else {
						UserListAdapter followingUsers = new UserListAdapter(CrumbsUpUserActivity.this, R.layout.user_list_item , crumb.users, CrumbsUpUserActivity.this);
						exploreUserListView.setAdapter(followingUsers);
					}
					super.onSuccess();
				}	
			});
						
		} catch(IOException ioe){
			
		} catch (JSONException je){
			
		}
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
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}
}
