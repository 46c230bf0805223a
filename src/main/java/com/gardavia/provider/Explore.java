/*
 * Fetches the explore user list from the service and keeps the result on the instance.
 */
package com.gardavia.provider;

import android.app.Activity;

import com.gardavia.service.CrumbsAPIRequest;
import com.gardavia.service.CrumbsRequest;
import com.gardavia.service.CrumbsResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public class Explore {
	
	public ArrayList<User> users = new ArrayList<User>();
	public Activity activity;
	
	public Explore(Activity _activity) {
		activity = _activity;
	}
	
	/**
	 * Requests explore/users through CrumbsAPIRequest.get. On success, users is replaced with the
	 * parsed list before the caller's onSuccess runs, so read users from there.
	 */
	public void getUsers(CrumbsResponse crumbsResponse) {
		
		CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {
			public void onSuccess(JSONArray jsonArray) {
				users = CrumbsProvider.getUsers(jsonArray);
				this.crumbsResponse.onSuccess();
			}
		};
		new CrumbsAPIRequest(activity).get("explore/users", crumbsRequest);
	
	}
}
