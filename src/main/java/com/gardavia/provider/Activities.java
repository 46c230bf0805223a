/*
 * Fetches the crumbs activity feed from the server, caches the raw JSON array in the local
 * database, and turns such arrays into Crumb objects. The crumbs call sends an asynchronous GET
 * without a dialog. On success it saves the array through CrumbsDataHandler and then passes it to
 * super.onSuccess; a failure is only logged. The static parser needs no instance and reads
 * required keys from every element, so one missing key aborts the whole parse with a
 * JSONException.
 */
package com.gardavia.provider;

import android.app.Activity;
import android.util.Log;

import com.gardavia.service.CrumbsAPIRequest;
import com.gardavia.service.CrumbsRequest;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.sqldb.CrumbsDBModel;
import com.gardavia.sqldb.CrumbsDataHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activities{

	public ArrayList<Crumb> crumbUps = new ArrayList<Crumb>();
	private Activity _activity;
	
	public Activities(Activity activity){
		_activity = activity;
	}
	
	public void crumbs(final CrumbsResponse crumbsResponse){
		
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONArray json) {
				try{
					// The session's main activity replaces the one given to the constructor, and
					// later calls on this object keep using it.
					_activity = CrumbsSession.getMainActivity();
					CrumbsDataHandler crumbsHandler = new CrumbsDataHandler(_activity);
		        	Log.d("Insert", "Saving to db");
		        	// Any exception while saving is swallowed, so super.onSuccess below still runs
		        	// with the same array.
		        	crumbsHandler.addCrumbs(new CrumbsDBModel(json.toString()));
				}catch(Exception e)
				{
					
				}
				super.onSuccess(json);
			}
			
			@Override
			public void onFailure(int statusCode) {
				Log.d("Crumb request failed",""+statusCode);
			}
		};
		
		r.getWithoutDialog("activities/crumbs/", null, response);
		
	}
	
	public static ArrayList<Crumb> getJSONCrumbUps(JSONArray json) throws JSONException{
		ArrayList<Crumb> crumbs = new ArrayList<Crumb>();
		
		for(int i = 0; i < json.length(); i++){
			Crumb crumb = new Crumb();
			
			JSONObject userObject = json.getJSONObject(i).getJSONObject("user");
			
			// crumb.user is set only when created_by is "user"; the "user" object above is still
			// read unconditionally, so it must exist in every element.
			if(json.getJSONObject(i).getString("created_by").compareTo("user")==0){
				User user = new User(userObject.getString("id"));
				user.fullName = userObject.getString("full_name");
				user.username = userObject.getString("username");
				crumb.user = user;
			}
			 
			// optJSONObject returns null for a missing or non-object key, which makes
			// following_user optional, unlike the getString reads.
			if(json.getJSONObject(i).optJSONObject("following_user") != null){
			JSONObject followingUserObject = json.getJSONObject(i).getJSONObject("following_user");
			User followingUser = new User(followingUserObject.getString("id"));
			followingUser.fullName = followingUserObject.getString("full_name");
			followingUser.followersCount = followingUserObject.getString("followers_count");
			crumb.followingUser = followingUser;
			}
			crumb.text = json.getJSONObject(i).getString("text");
			
			crumb.crumbsUpCount = json.getJSONObject(i).getString("crumbsup_count");
			crumb.commentsCount = json.getJSONObject(i).getString("comments_count");
			crumb.crumbImageLR = json.getJSONObject(i).getString("display_picture");
			crumb.crumbImageHR = json.getJSONObject(i).getString("display_picture_large");
			
			
			crumb.id = json.getJSONObject(i).getString("id");
			crumb.prettyDate = json.getJSONObject(i).getString("pretty_date_short");
			crumb.location = json.getJSONObject(i).getString("location");
			crumb.shareUrl = json.getJSONObject(i).getString("share_url");
			if(crumb.location != null){
				try{
	
					// Without braces, each if guards only the statement right after it: the log
					// line here and the longitude assignment below.
					if(json.getJSONObject(i).getString("latitude")!=null)
					Log.d("JSON",json.getJSONObject(i).getString("latitude"));
					crumb.latitude =Double.valueOf(json.getJSONObject(i).getString("latitude"));
					if(json.getJSONObject(i).getString("longitude")!=null)
					crumb.longitude = Double.valueOf(json.getJSONObject(i).getString("longitude"));
				}catch(NumberFormatException n){
					crumb.latitude = 0.000000;
					crumb.longitude = 0.000000;	
				}
			}
			crumb.crumbsUpStatus = json.getJSONObject(i).getBoolean("crumbsup_status");
			
			// Author name, id and picture always come from the "user" object, whatever created_by
			// says.
			crumb.username = userObject.getString("full_name");
			crumb.userID = userObject.getString("id");
			crumb.userImage = userObject.getString("display_picture");
			
			crumbs.add(crumb);
			
		}
	
		return crumbs;
	}
}
