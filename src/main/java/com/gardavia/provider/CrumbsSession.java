/*
 * Holds app-wide session state in static fields, so all callers share one copy for the life of the
 * process. setUser starts loading the signed-in user; on success it copies the user's name,
 * handle, picture, location, counts and contributor flag into public fields. The remaining methods
 * are plain getters and setters for IDs, activities, location, addresses, Facebook data, comments
 * and places. The list getters return the live lists, so changes made through them are seen by
 * every later caller.
 */
package com.gardavia.provider;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.gardavia.service.CrumbsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CrumbsSession {


	public static int count;
	private static String _userID;
	private static Activity _mainActivity;
	private static Activity _homeActivity;
	/**
	 * Starts as an empty string, so getCrumbId returns that rather than null before setCrumbId is
	 * called.
	 */
	private static String _crumbID = "";
	/**
	 * Gates setUser. While it is true and the same userID is asked for, no new request is made.
	 */
	private static boolean userData = false;
	private static ArrayList<Activity> _activities = new ArrayList<Activity>();
	private static boolean refresh;
	/**
	 * user is the object the latest load fills in; sessionUser is what the getters return. After
	 * setUser, both point at the same object.
	 */
	private static User user = new User();
	private static User sessionUser = new User();
	/**
	 * Stays 0.0, 0.0 until setLocation is called.
	 */
	private static double[] location = new double[2];
	public static String userName;
	private static Bundle _address = new Bundle();
    /**
     * Parallel lists: setAddressArray appends to all three, so one index gives an address together
     * with its latitude and longitude.
     */
    private static ArrayList<String> _addressList = new ArrayList<String>();
    private static ArrayList<Double> _lonlist = new ArrayList<Double>();
    private static ArrayList<Double> _latlist = new ArrayList<Double>();
    private static String _fbToken;
    private static String _fbId;
    private static String _fbUserName;
    private static int _draftID;
    public static String userFullName;
    private static String userHandlerName;
    public static boolean _contributorStatus;
    public static boolean marker = false;
   public static ArrayList<Comment> _comments = new ArrayList<Comment>();
   private static String senderId = "YOUR_GCM_SENDER_ID";
   private static String regId = "";
   private static ArrayList<Place> places = new ArrayList<Place>();
   
   public static String locationText;
   public static String crumbsCount;
   public static String followersCount;
   public static String displayPicture;
   
   public static Place placeSelected;
	
	private double [][] lonLat = new double[2][];




	/**
	 * Loads the user on the first call, after a failed load and whenever another userID than the
	 * session user's is passed; otherwise the stored sessionUser is returned. activityObject must
	 * be an Activity, or the cast throws ClassCastException.
	 */
	public static User setUser(String userID, Object activityObject) {

		Activity activity = (Activity) activityObject;
		// userID must be non-null, since equals is called on it.
		if (userData == false || !userID.equals(sessionUser.getID())) {

			try {
				user = new User(userID, activity);

				// The session fields are copied inside onSuccess, not after this call, so they are
				// set only once the response comes back.
				user.getUser(new CrumbsResponse() {
					public void onSuccess() {
						super.onSuccess();
						CrumbsSession.setUserFullname(user.fullName);
						CrumbsSession.setUserHandler(user.username);
						CrumbsSession.displayPicture = user.displayPicture;
						CrumbsSession.locationText = user.location;
						CrumbsSession.followersCount = user.followersCount;
						CrumbsSession.crumbsCount = user.crumbsCount;
						CrumbsSession.setContributorPermission(user.is_contributor);
						Log.d("username",user.fullName);
						

					}

					public void onFailure(int statusCode, String responseString) {
						userData = false;
					}
				});
			} catch (IOException e) {
				
			} catch (JSONException e) {
			

			}
			// Set as the load starts; a failed load clears it, so the next call loads again.
			userData = true;
			// sessionUser becomes the new User before its data has arrived, so getUser returns it
			// right away.
			sessionUser = user;

		}

		return sessionUser;
	}
	
	public static User getUser() {
		return sessionUser;
	}
	
	/**
	 * _userID is set only through setUserID. setUser does not change it, so it can differ from
	 * getUser().getID().
	 */
	public static String getUserID() {
		return _userID;

	}
	
	public static String getCrumbId() {
		return _crumbID;
	}
	
	public static void setUserID(String userID) {
		_userID = userID;
	}
	public static void setCrumbId(String crumbID) {
		_crumbID = crumbID;

	}
	
	public static void setDraftId(int draftID) {

		_draftID = draftID;
	}
	
	public static int getDraftId() {

		return _draftID;
	}
	
	/**
	 * Appends without checking for duplicates. Positions in getActivity follow push order, and a
	 * position out of range throws IndexOutOfBoundsException.
	 */
	public static void pushActivity(Activity activity) {

		_activities.add(activity);
	}

	
	public static Activity getActivity(int position) {
		return _activities.get(position);
	}
	

	
	public static void setHomeActivity(Activity activity) {
		_homeActivity = activity;

	}
	
	public static void setMainActivity(Activity activity) {

	_mainActivity = activity;

	}
	
	public static Activity getMainActivity() {
		return _mainActivity;
	}
	
	public static Activity getHomeActivity() {
		return _homeActivity;
	}
	
	public static ArrayList<Activity> getActivities() {
		return _activities;

	}
	
	/**
	 * A flag one screen can raise and another can read and clear. Nothing here clears it on its
	 * own.
	 */
	public static void setRefreshTrue() {
		refresh = true;
	}
	public static boolean getRefreshState() {
		return refresh;
	}
	
	public static void setRefreshFalse() {
		refresh = false;
	}

	/**
	 * Index 0 is latitude and index 1 is longitude. The array itself is returned, not a copy.
	 */
	public static double[] getLocation() {
		return location;

	}
	
	/**
	 * Writes into the shared array, so a reference obtained earlier from getLocation sees the new
	 * values.
	 */
	public static void setLocation(double latitude, double longitude) {
		location[0] = latitude;
		location[1] = longitude;
	}

	public static void setUserName(String uName) {

		userName = uName;
	}

	public static void setUserFullname(String userFullName) {

		CrumbsSession.userFullName = userFullName;
	}
	
	public static String getUserFullname() {
		return userFullName;

	}
	
	public static void setUserHandler(String username) {
		userHandlerName = username;

	}
	
	public static String getUserHandlerName() {
		return userHandlerName;
	}
	
	

	public static String getUserName() {
		return userName;
	}

	

	/**
	 * Appends one entry to each parallel list, then stores the address list in the _address Bundle
	 * under "address". For example, two calls fill index 0 and index 1 in all three lists.
	 */
	public static void setAddressArray(String address, double latitude, double longitude) {
		_lonlist.add(longitude);
		_latlist.add(latitude);
		_addressList.add(address);
       _address.putStringArrayList("address", _addressList);


	}

	public static ArrayList<String> getAddressArray() {
		return _addressList;
	}
	
	public static ArrayList<Double> getLon() {
		return _lonlist;
	}
	
	public static ArrayList<Double> getLat() {
		return _latlist;
	}

	public static void setFbAccessToken(String accessToken) {
	CrumbsSession._fbToken=accessToken;
	}
	
	public static String getFbAccessToken() {
		return _fbToken;
		}

    public static void setFbId(String fbId) {
		CrumbsSession._fbId=fbId;
		}
    
    public static String getFbId(String fbId) {
    	return _fbId;
    	}
	
    public static void setFbUserName(String userName) {
    	CrumbsSession._fbUserName=userName;
		}
	
    public static String getFbUserName() {
    	return _fbUserName;
    	}
    
    public static void setContributorPermission(boolean userContributorStatus) {
    	_contributorStatus = userContributorStatus;
    	}
    
    public static boolean getContributorStatus() {
    	return _contributorStatus;
    	}
   
    /**
     * Replaces the list reference, so the caller's own list is the one kept.
     */
    public static void setComments(ArrayList<Comment> comments) {
    	_comments = comments;
    }
    
    public static ArrayList<Comment> getComments() {
    	return _comments;
    }
	
	public static String getSenderId() {
		return senderId;
	}
	
	public static void setRegId(String registerId) {
		regId = registerId;
	}
	
	public static String getRegId() {
		return regId;
	}
	
	
    /**
     * Appends to the shared place list, which getplaces returns as is.
     */
    public static void insertPlace(Place place) {
		places.add(place);
	}	
	
    public static ArrayList<Place> getplaces() {
		return places;
	}	
}
