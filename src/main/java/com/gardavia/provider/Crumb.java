/*
 * Models one crumb post, with its location, category and draft data, and drives the server calls
 * about it. Each network method builds a CrumbsAPIRequest on the stored activity and wraps the
 * caller's CrumbsResponse in an anonymous CrumbsRequest. The reply is parsed through
 * CrumbsProvider into a field of this object (crumbs, crumbUps, comment, comments, users or
 * responseMessage) before the success handler runs. getComments and both crumbs-up user calls
 * first copy _crumbId, set by a constructor or getCrumb, into crumbID to build their URLs.
 * postCrumb uploads a new crumb and reports the outcome with a notification, deleting the stored
 * draft on success.
 */
package com.gardavia.provider;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.DraftActivity;
import com.gardavia.main.R;
import com.gardavia.main.crumb.CrumbView;
import com.gardavia.service.CrumbsAPIRequest;
import com.gardavia.service.CrumbsRequest;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.sqldb.CommentsDataSource;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Crumb implements Serializable {
	
	public User user, followingUser;
	
	public String userID, userImage, username;
	
	public String text, crumbsUpCount, commentsCount, prettyDate, id, crumbImageHR, crumbImageLR;
	
	public CommentsDataSource datasource;
	public String crumbCreator;
	
	/**
	 * Activity used to build requests and reach system services; postCrumb and its callbacks
	 * replace it with a session activity.
	 */
	private Activity _activity;
	/**
	 * Crumb id the network methods target; set by the id constructors and getCrumb, and
	 * overwritten with the server's id after a successful post.
	 */
	private String _crumbId;
	public String location;
	public double latitude, longitude;
	public String share_twitter;
	public String venueId;
	public String shareUrl;
	
	/**
	 * Starts as an empty Comment and is replaced with the parsed reply after postComment succeeds.
	 */
	public Comment comment = new Comment();
	
	public boolean crumbViewSet = false;
	public boolean crumbsUp;
	public boolean crumbsUpStatus;
	
	private String crumbinfo;
	
	/**
	 * Separate from _crumbId: set by setCrumbId, or copied from _crumbId by the comment and
	 * crumbs-up user calls.
	 */
	private String crumbID;
	
	public String category;
	public String categoryCode;
	public int draft_id;
	public String categoryName;
	private byte[] imageblob;
	
	public String responseMessage;
	
	/**
	 * Returns the int draft_id widened to long; setId writes the same field.
	 */
	public long getId() {
		return draft_id;
	}

	public void setId(int id) {
		this.draft_id = id;
	}

	public String getCrumbId() {
		return crumbID;
	}

	public void setCrumbId(String crumbId) {
		this.crumbID = crumbId;
	}

	public String getCrumbInfo() {
		return crumbinfo;
	}

	public void setCrumbInfo(String info) {
		this.crumbinfo = info;
	}
	
	private String imagepath;
	
	/**
	 * Stores and returns a file path string in imagepath, not image bytes.
	 */
	public void setImageBlob(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getImageBlob() {
		return imagepath;
	}
	
	
	/**
	 * Coordinates are primitive doubles, so the getters never return null and an unset value reads
	 * 0.0; passing null to a setter throws NullPointerException on unboxing.
	 */
	public Double getLatitude(){
		return latitude;
	}
	
	public Double getLongitude(){
		return longitude;
	}
	
	public void setLatitude(Double latitude){
		this.latitude = latitude;
	}
	
	public void setLongitude(Double longitude){
		this.longitude = longitude;
	}
	
	public void setCategoryCode(String code) {
		categoryCode = code;
	}

	public String getCategoryCode() {
		return categoryCode;
	}
	
	public void setCategoryName(String name) {
		categoryName = name;
	}

	public String getCategoryName() {
		return categoryName;
	}
	
	public void setLocation(String name){
		location = name;
	}
	
	public String getLocation(){
		return location;
	}
	public Crumb(){
		
	}
	public Crumb(Activity activity){
		_activity = activity;
	}
	public Crumb(String crumbId){
		_crumbId = crumbId;
	}
	public Crumb(String crumbId,Activity activity) throws IOException, JSONException {
		
		_crumbId=crumbId;
		_activity=activity;
		
	}
	
	/**
	 * Returns crumbID, which is null until setCrumbId or one of the calls that copy _crumbId has
	 * run.
	 */
	public String toString(){
		
		return crumbID;
	
	}
	
	/**
	 * Result lists filled by the callbacks: getCrumb appends to crumbs, while crumbUps, comments
	 * and users are replaced wholesale.
	 */
	public ArrayList<Crumb> crumbs = new ArrayList<Crumb>();
	public ArrayList<String> categories = new ArrayList<String>();
	public ArrayList<Crumb> crumbUps = new ArrayList<Crumb>();
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	
	//CrumbUps by users 
	public ArrayList<User> users = new ArrayList<User>();
	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}
	
	public void postCrumb(final Crumb crumb,final Double gpslongitude ,final Double gpslatitude,final String locName,String crumb_venueid, final byte[] b,String draftid,final CrumbsResponse crumbsResponse) throws IOException, JSONException{
	final int draftID;
	String loggedUserID;
	// The session's main activity replaces any activity passed to a constructor. The request
	// object below is built before the home-activity fallback, so it receives the main activity
	// even when that is null.
	_activity=CrumbsSession.getMainActivity();
	
		// Every activity the session tracks is finished before the upload starts.
		Iterator<Activity> iterator = CrumbsSession.getActivities().iterator();
	    while (iterator.hasNext()) {
	        iterator.next().finish();
	    }
		
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
		
		if(_activity == null){
			_activity = CrumbsSession.getHomeActivity();
		}
	
		try {
		
				SharedPreferences settings = _activity.getSharedPreferences("CRUMBS",Activity.MODE_PRIVATE);
				// An absent USER_ID yields an empty string, giving the path "users//crumbs/".
				loggedUserID = settings.getString("USER_ID", "");
				// A draftid that is not an integer throws NumberFormatException here, which the
				// NullPointerException handler below does not catch, so it reaches the caller
				// before any request is sent.
				draftID=Integer.parseInt(draftid);
			
				
				CrumbsRequest response = new CrumbsRequest(crumbsResponse){
					
					// Resolved once, from _activity as it is when this handler object is created.
					Vibrator vibe = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);

					@Override
					public void onSuccess(JSONObject json) {
						
						try {
							// The server's id for the new crumb becomes this object's _crumbId and
							// is also saved under "crID" in the CRUMBS preferences.
							_crumbId = json.getString("id");
							
							if(_activity == null){
								
								_activity = CrumbsSession.getHomeActivity();
								
							}
							
							SharedPreferences settings = _activity.getSharedPreferences("CRUMBS",Activity.MODE_PRIVATE);
							
							SharedPreferences.Editor edit = settings.edit(); 
						    edit.putString("crID", _crumbId);

						    edit.commit();
							
							Intent crumbViewScreen = new Intent(_activity, CrumbView.class);
							crumbViewScreen.putExtra("crumbid", json.getString("id"));
							
							
							// FLAG_UPDATE_CURRENT gives a reused PendingIntent this crumb's id.
							PendingIntent contentIntent = PendingIntent.getActivity(_activity, 0, crumbViewScreen, PendingIntent.FLAG_UPDATE_CURRENT);
							
							// Success and failure notifications share this id, so each notify
							// replaces whichever post notification is still showing.
							int NOTIFICATION = R.string.hello;
							
							NotificationManager notificationManager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);

			        		Notification notification = new Notification(R.drawable.ic_crumbs_logo, "Crumb Posted",
			                        System.currentTimeMillis());
			                
			                // Ongoing keeps it from being cleared with the others, while
			                // auto-cancel removes it once it is tapped.
			                notification.flags |= Notification.FLAG_ONGOING_EVENT;
			                notification.contentIntent = contentIntent;
			                notification.flags |= Notification.FLAG_AUTO_CANCEL;
							vibe.vibrate(75);
			                
			                notification.setLatestEventInfo(_activity, "Crumb successfully posted.",
			                		Crumb.this.text, contentIntent);
			        		// A fresh Notification starts with number 0, so this always shows 1.
			        		notification.number +=1;
			                notificationManager.notify(NOTIFICATION, notification);
			                // The draft row is deleted only after the notification is posted; a
			                // JSONException or NullPointerException earlier skips the deletion,
			                // yet super.onSuccess still runs below.
			                CommentsDataSource ds = new CommentsDataSource(_activity);
			                ds.open();
			                ds.deleteCrumb(draftID);
			                ds.close();
							
			        		

						}catch(JSONException e){
							e.printStackTrace();
							BugSenseHandler.sendExceptionMessage("Crumb", "Crumb Posting", e);
						}catch(NullPointerException e){
							e.printStackTrace();
							BugSenseHandler.sendExceptionMessage("Crumb", "Crumb Posting", e);
						}
						
						super.onSuccess(json);
					}
					@Override
					public void onFailure(int statusCode,String responseString)
					{
						// On failure the draft is kept, and the notification opens the drafts
						// screen after a longer vibration than on success (300 ms against 75 ms).
						super.onFailure(statusCode, responseString);
						int NOTIFICATION = R.string.hello;
						NotificationManager notificationManager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		    			Notification notification = new Notification(R.drawable.ic_crumbs_logo, "A new notification",
	                            System.currentTimeMillis());
	    
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
						// Carries _crumbId as it was before this post, since only success
						// overwrites it. FLAG_UPDATE_CURRENT gives a reused PendingIntent this id.
						Intent DraftScreen = new Intent(_activity, DraftActivity.class);
						DraftScreen.putExtra("crumbID",_crumbId);
						PendingIntent contentIntent = PendingIntent.getActivity(_activity, 0, DraftScreen, PendingIntent.FLAG_UPDATE_CURRENT);
						
	                    notification.setLatestEventInfo(_activity, "Failure","Go to drafts.", contentIntent);
	    				vibe.vibrate(300);

	                    notification.number += 1;
	                    notificationManager.notify(NOTIFICATION,notification);
						
					}
				};
				
				
			
				RequestParams params = new RequestParams();
				
				params.put("text", crumb.text);
				params.put("crumb_share", crumb.share_twitter);
				// A null image array makes this constructor throw NullPointerException, which
				// lands in the handler below and produces the failure notification.
				params.put("image", new ByteArrayInputStream(b));
					
				params.put("venue_id", crumb_venueid);
				params.put("venue_name", locName);
				// Missing coordinates are sent as the literal string "None"; for example
				// gpslatitude 52.1 with a null gpslongitude sends latitude "52.1" and longitude
				// "None".
				if(gpslongitude != null){
					params.put("longitude", String.valueOf(gpslongitude));
				}else{
	
					params.put("longitude", "None");
				}
				
				if(gpslatitude != null){
					params.put("latitude", String.valueOf(gpslatitude));
				}else{
					params.put("latitude", "None");
				}
				r.post("users/"+loggedUserID+"/crumbs/", params, response);
		} catch(NullPointerException e){
			
			// Same notification id and drafts target as the failure callback, but without
			// vibration and with its own title.
			int NOTIFICATION = R.string.hello;
			NotificationManager notificationManager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_crumbs_logo, "A new notification",
                    System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
			Intent DraftScreen = new Intent(_activity, DraftActivity.class);
			DraftScreen.putExtra("crumbID",_crumbId);
			PendingIntent contentIntent = PendingIntent.getActivity(_activity, 0, DraftScreen, PendingIntent.FLAG_UPDATE_CURRENT);
    				
			notification.setLatestEventInfo(_activity, "Crumb Posting failure.","Go to drafts.",contentIntent);
			
			notification.number += 1;
			notificationManager.notify(NOTIFICATION,notification);
			
		}
			
		
	}
	
	public void getCrumb(final CrumbsResponse crumbsResponse,String crumbId) {
		
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
		// Remembers the id so later comment and crumbs-up user calls use the same crumb.
		_crumbId=crumbId;
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONObject json) {
				
				
				try {
					
					Crumb crumb = CrumbsProvider.getCrumb(json);
					// Appends rather than replaces, so repeated calls accumulate crumbs; on a
					// parse error nothing is added but super.onSuccess still runs.
					crumbs.add(crumb);

				} catch(JSONException e) {
					BugSenseHandler.sendExceptionMessage("Crumb", "getCrumb", e);
				}
				super.onSuccess(json);
			}
		};
		
		r.get("crumbs/"+_crumbId, response);
		
	}
	
	public void crumbsUp(String crumbId,final CrumbsResponse crumbsResponse) {
	
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
	
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONObject json) {
				

				try {
					
					// The server's message is kept for the caller, who is signalled through the
					// argument-free success call; the analytics event is then sent whether or not
					// parsing worked.
					responseMessage = json.getString("message");

				} catch(JSONException e) {
					BugSenseHandler.sendExceptionMessage("Crumb", "CrumbUp", e);
				}
						
				super.onSuccess();
				
				 EasyTracker.getInstance();
				 Tracker crumbsTracker = EasyTracker.getTracker();
				 long opt_value = 1;
			     crumbsTracker.trackEvent("ui_action","button_press","Crumb Up",opt_value);

			}
			@Override
			public void onFailure(int statusCode,String msg)
			{
				super.onFailure(statusCode, msg);
			}
		};
			
		RequestParams params = new RequestParams();
		// The id travels both in the path and as the crumbid form field.
		params.put("crumbid", crumbId);

		r.post("crumbs/"+crumbId+"/crumbsup/", params, response);

	}
	
	public void getEditorsPicCrumbups(final CrumbsResponse crumbsResponse){
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
		
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONArray json) {
					try {
						// Replaces crumbUps with the parsed editor's picks; if parsing fails, the
						// previous list stays.
						crumbUps = CrumbsProvider.getEditorsPickCrumbUpsProvider(json);
						
					}catch(JSONException e){
						BugSenseHandler.sendExceptionMessage("Crumb", "Editors Pick", e);
					}
				
				super.onSuccess(json);
			}
		};
		
		r.get("accounts/editor_pick_crumbs/", response);
	}
	
	
	public void postComment(String comment,String CrumbId, final CrumbsResponse crumbsResponse){
		
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
		
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONObject json) {

				try {
					// The analytics event below is recorded only when the reply parses.
					Crumb.this.comment=CrumbsProvider.getComment(json);
					
					 EasyTracker.getInstance();
					 Tracker crumbsTracker = EasyTracker.getTracker();
					 long opt_value = 1;
				     crumbsTracker.trackEvent("ui_action","button_press","Comment",opt_value);

				}catch(JSONException e){
					BugSenseHandler.sendExceptionMessage("Crumb", "Posting Comments", e);
				}
						
				// Calls the wrapped CrumbsResponse directly instead of the CrumbsRequest
				// superclass handler.
				this.crumbsResponse.onSuccess(json);
				
			}
		};
			
		RequestParams params = new RequestParams();
		
		params.put("text", comment);
		 
		r.post("crumbs/"+CrumbId+"/comments/", params, response);
		
	}
	
	public void getComments(final CrumbsResponse crumbsResponse) {
		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);
		// Concatenating a null id gives "null", so without a crumb id the path becomes
		// "crumbs/null/comments".
		crumbID=_crumbId;
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONArray jsonArray) {

				try {
					comments = CrumbsProvider.getComments(jsonArray);
				} catch(JSONException e) {
					BugSenseHandler.sendExceptionMessage("Crumb", "get Comments", e);
				}
				super.onSuccess();
			}
		};
		r.getWithoutDialog("crumbs/"+crumbID+"/comments", null, response);
	}
	
	public void getCrumbsUpUsers(final CrumbsResponse crumbsResponse) {

		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);		
		crumbID=_crumbId;
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONArray json) {
				try {
					
					// A JSONException is ignored, leaving users as it was, and super.onSuccess
					// still runs.
					users = CrumbsProvider.getCrumbsUpUsers(json);
					
				} catch(JSONException e) {
					
				}
						
				super.onSuccess();
			}
		};
		
		r.get("crumbs/"+crumbID+"/crumbsup_users", response);
	}
	
	/**
	 * Same endpoint as getCrumbsUpUsers, but parsed by the DP provider method and fetched without
	 * a dialog.
	 */
	public void getCrumbsUpUsersDP(final CrumbsResponse crumbsResponse) {

		CrumbsAPIRequest r = new CrumbsAPIRequest(_activity);		
		crumbID=_crumbId;
		CrumbsRequest response = new CrumbsRequest(crumbsResponse){
			@Override
			public void onSuccess(JSONArray json) {
				try {
					
					users = CrumbsProvider.getCrumbsUpUsersDP(json);
					
				} catch(JSONException e) {
					
				}
						
				super.onSuccess();
			}
		};
		
		r.getWithoutDialog("crumbs/"+crumbID+"/crumbsup_users",null, response);
	}
	
}
