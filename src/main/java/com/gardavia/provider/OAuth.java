/*
 * Exchanges credentials (a username and password, a Twitter token pair, or a Facebook id and
 * token) for an OAuth token, token secret and user id, and stores that triple. Each request method
 * first rebinds the held Activity from its self argument. It then posts PLAINTEXT-signed form
 * parameters, and on success parses the ampersand-separated reply with getQueryMap and hands the
 * values to setAllOauthToken. That method writes the "CRUMBS" shared preferences and a database
 * row. getOAuthTokenSecret and getOAuthParameters read the same keys later, so they return empty
 * values until a login has succeeded; oauthTokenCleaner empties those preferences again.
 */
package com.gardavia.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardavia.main.account.twitter.TwitterDetails;
import com.gardavia.service.CrumbsAPIRequest;
import com.gardavia.service.CrumbsHttpRequestImpl;
import com.gardavia.service.CrumbsRequest;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.sqldb.OAuthDataSource;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * @file Authentication and Authorization
 * @brief contains OAuth Authentication methods
 */
public class OAuth {

	/**
	 * With PLAINTEXT the signature sent is the secret string itself rather than a hash; see the
	 * two getOAuthSignature methods.
	 */
	String oauthSignatureMethod = "PLAINTEXT";
	String xAuthMode = "client_auth";
	/**
	 * Used for preferences, the data source and starting or finishing screens; after the
	 * no-argument constructor it stays null until a request method assigns it, so preference
	 * methods called first throw NullPointerException.
	 */
	private Activity _activity;
	String xAuthUserName, xAuthpassword;
	public Context c;
	public OAuthDataSource oAuthDataSource;
	public Object _self;
	/**
	 * Filled only by getOAuthParameters, so they hold the values read by its most recent call.
	 */
	public String prefOAuthToken, prefOAuthTokenSecret, prefUserID;
	/**
	 * Set true only by userAuthentication after a 200 response; nothing here sets it back to
	 * false.
	 */
	public boolean validUser = false;

	// Constructor
	public OAuth() {
	}

	public OAuth(Activity activity) {
		this._activity = activity;
	}

	static String consumerKey = "android";
	static String consumerSecret = "YOUR_CONSUMER_SECRET";
    public String getTimeStamp()
	{
		return "132798319421";
	}
	/**
	 * Each call returns a fresh random UUID string, so every request carries a different nonce.
	 */
	public String getOAuthNonce()
	{
		 	UUID oAuthID = UUID.randomUUID();
	        return oAuthID.toString();
	}
	/**
	 * For token requests no token secret exists yet, so the PLAINTEXT signature is the consumer
	 * secret, the '&' separator and an empty token secret.
	 */
	public String getOAuthSignatureForAccessToken()
	{
		return consumerSecret + '&';
	}
	
	/**
	 * The separator is already percent-encoded as %26 because getOAuthParameters splices this into
	 * a query string unencoded; with no stored secret the result ends right after %26.
	 */
	public String getOAuthSignatureForResource()
	{
		return consumerSecret + "%26" + getOAuthTokenSecret();
	}
	
	/**
	 * This will return OAuth TOKEN SECRET from shared preference
	 * @return
	 */
	public String getOAuthTokenSecret()
	{
		// "CRUMBS" is the preference file every method here reads and writes; a missing key yields
		// the empty string.
		final SharedPreferences prefs = _activity.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		String tokenSecret= prefs.getString("OAUTH_TOKEN_SECRET", "");
		return tokenSecret;
	}
	
	
	
	/**
	 * This will Register AND set OAuth Key/Secret to shared preference
	 * @param token
	 * @param secret
	 * @param userId
	 */
	public void setAllOauthToken(String token, String secret,String userId)
	{
		final SharedPreferences prefs = _activity.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString("OAUTH_TOKEN", token);
		edit.putString("OAUTH_TOKEN_SECRET", secret);
		edit.putString("USER_ID", userId);
		// Besides the token triple, marks the session as logged in and resets the demo, contact
		// and database-load flags and the "time" value, so every login starts from the same flag
		// state.
		edit.putString("logged", "logged");
		edit.putBoolean("DEMO", false);
		edit.putLong("time", 12960000L);
		edit.putBoolean("contactFlag", false);
		edit.putBoolean("databaseLoadFlag",false);
		// commit writes synchronously, so later reads in the same flow, such as the USER_ID read
		// in checkTwitterRegisteration, see the new values.
		edit.commit();
		
		// The same values are mirrored into the database; the data source is opened for this
		// single insert and closed right after.
		oAuthDataSource = new OAuthDataSource(_activity);
		oAuthDataSource.open();
		oAuthDataSource.createOAuth(token, secret, userId, "logged","false", 12960000L,false);
		oAuthDataSource.close();
	
	}
	
	
	
	
	/**
	 * This will do websevice call for user Authentication
	 * @param username
	 * @param password
	 * @throws IOException
	 * @throws JSONException
	 */
	public void userAuthentication(String username,String password,Object self) throws IOException, JSONException
	{
		
		// self must be an Activity or the cast throws ClassCastException; it replaces any Activity
		// given to the constructor.
		_activity=(Activity)self;
		String url = "oauth/access_token/";
		List<NameValuePair> postItems = new ArrayList<NameValuePair>(8);
    	  postItems.add(new BasicNameValuePair("oauth_timestamp", getTimeStamp()));
    	  postItems.add(new BasicNameValuePair("oauth_nonce", getOAuthNonce()));
    	  postItems.add(new BasicNameValuePair("oauth_signature_method", oauthSignatureMethod));
    	  postItems.add(new BasicNameValuePair("x_auth_mode", xAuthMode));
    	  postItems.add(new BasicNameValuePair("x_auth_username", username));
    	  postItems.add(new BasicNameValuePair("x_auth_password", password));
    	  postItems.add(new BasicNameValuePair("oauth_consumer_key", consumerKey));
    	  postItems.add(new BasicNameValuePair("oauth_signature", getOAuthSignatureForAccessToken()));
    	  CrumbsHttpRequestImpl c= new CrumbsHttpRequestImpl(_activity);
    	  
    	c.SendPostRequest(url, postItems,true);
    	// Only status 200 stores tokens; any other status leaves the preferences and validUser
    	// unchanged.
    	if(c.responseCode == 200)
    	{
    		
    		Map<String, String> queryMap = getQueryMap(c.response);
    		// If oauth_token, oauth_token_secret or userid is absent from the reply, get returns
    		// null and toString throws before anything is stored.
    		setAllOauthToken(queryMap.get("oauth_token").toString(),queryMap.get("oauth_token_secret").toString(),queryMap.get("userid").toString());
    		validUser=true;
    		
    	}	
    	
    			
	}
	
	/**
	 * This will do websevice call for user Login
	 * @param username
	 * @param password
	 */
	 
	public void userLogin(String username,String password,Object self,final CrumbsResponse crumbsResponse)
	{
		_activity=(Activity)self;
		CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
		// Only onSuccess is overridden: it stores the tokens first, then forwards the raw reply to
		// the caller's CrumbsResponse.
		CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) 
		{
    	    @Override
    	    public void onSuccess(String response) {
    	    		Map<String, String> queryMap = getQueryMap(response);
    	    		setAllOauthToken(queryMap.get("oauth_token").toString(),queryMap.get("oauth_token_secret").toString(),queryMap.get("userid").toString());
    	    		this.crumbsResponse.onSuccess(response);
    	    	}
    	    
    	};
    	
		// Same parameters as userAuthentication, but the result arrives later through
		// crumbsRequest instead of being read after the call.
		RequestParams params = new RequestParams();
		params.put("oauth_timestamp", getTimeStamp());
		params.put("oauth_nonce",getOAuthNonce());
		params.put("oauth_signature_method",oauthSignatureMethod);
		params.put("x_auth_mode",xAuthMode);
		params.put("oauth_consumer_key",consumerKey);
		params.put("oauth_signature",getOAuthSignatureForAccessToken());
		params.put("x_auth_username", username);
		params.put("x_auth_password", password);
		crumbsAPIRequest.post("oauth/access_token/", params, crumbsRequest);	    			
		
	}

	/**
	 * This will return map for each response
	 * @param query
	 * @return
	 */
	public static Map<String, String> getQueryMap(String query){ 
	    // Example: "oauth_token=abc&oauth_token_secret=xyz&userid=7" gives three entries. A piece
	    // without exactly one '=' such as "flag" or "a=b=c" is skipped, and so is "key=", because
	    // split drops the trailing empty string. Values are not URL-decoded, and a repeated name
	    // keeps its last value.
	    String[] params = query.split("&"); 
	    Map<String, String> map = new HashMap<String, String>();
	    for (String param : params) 
	    { 
	    if(param.split("=").length==2)
	    {	    
	    String name = param.split("=")[0]; 
	    String value = param.split("=")[1]; 
	    map.put(name, value);
	    } 
	    } 
	    return map; 
	}
	
	/**
	 * This will return all authentication data as a query string
	 * @throws IOException 
	 */
	public String getOAuthParameters() throws IOException{ 
		
		// Reloaded on every call, so the result reflects the latest setAllOauthToken or
		// oauthTokenCleaner.
		final SharedPreferences prefs = _activity.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		 prefOAuthToken= prefs.getString("OAUTH_TOKEN", "");
		 prefOAuthTokenSecret= prefs.getString("OAUTH_TOKEN_SECRET", "");
		 prefUserID= prefs.getString("USER_ID", "");
		
		// Values are joined without encoding; with nothing stored the string ends
		// "...&oauth_token=&userid=".
		String oAuthParameters = "oauth_signature_method="+oauthSignatureMethod +"&"+
								 "oauth_consumer_key="+consumerKey +"&"+
								 "oauth_signature="+getOAuthSignatureForResource()+"&"+
								 "oauth_timestamp="+getTimeStamp()+"&"+
								 "oauth_nonce="+getOAuthNonce()+"&"+
								 "oauth_token="+prefOAuthToken+"&"+
								  "userid="+prefUserID;
		
		return oAuthParameters;
	}
	
	
	
	

	/**
	 * This will delete the oauth Key/Secret from shared preference
	 */
	public void oauthTokenCleaner(){
		
		final SharedPreferences prefs = _activity.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		// clear removes every key in "CRUMBS", including the login marker and flags, but the
		// database row written by setAllOauthToken is left as it is.
		edit.clear();
		edit.commit();
		
				
	}
	
	
	/**
	 * This will pass twitter_oauth_token ,twitter_oauth_token_secret,emailid ,social_auth ,latitude,longitude,nonce ,timestamp,
	 * signature_method  and consumer_key
	 * to server
	 * @param twitter_oauth_token
	 * @param twitter_oauth_token_secret
	 */
	
	public void checkTwitterRegisteration(String twitter_oauth_token, String twitter_oauth_token_secret , String emailid,String latitude,String longitude,Object self,final CrumbsResponse crumbsResponse)
	{
		_activity=(Activity)self;
		CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
		// On success this stores the tokens, updates CrumbsSession, opens TwitterDetails and
		// finishes the current Activity; the caller's onSuccess is never called, and only failures
		// are forwarded.
		CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {
    	    @Override
    	    public void onSuccess(String response){
    	    		Map<String, String> queryMap = getQueryMap(response);
    	    		setAllOauthToken(queryMap.get("oauth_token").toString(),queryMap.get("oauth_token_secret").toString(),queryMap.get("userid").toString());
    	    		Log.d("works", "works");
    	    		// Read right after setAllOauthToken committed, so it equals the userid just
    	    		// parsed.
    	    		String prefLoggedUserID = _activity.getSharedPreferences("CRUMBS",Context.MODE_PRIVATE).getString("USER_ID", "");
    	    		CrumbsSession.setRefreshTrue();
    	    		CrumbsSession.setUserName(queryMap.get("screen_name"));
    	    		Intent intent = new Intent(_activity, TwitterDetails.class);
    	    		// The screen name goes under the "instagramUserName" extra key, so
    	    		// TwitterDetails must read that key.
    	    		intent.putExtra("instagramUserName", queryMap.get("screen_name"));
    	    		intent.putExtra("userID", prefLoggedUserID);
    	    		_activity.startActivity(intent);
    	    		_activity.finish();

    	    	};
    	    	
    	    	@Override
    	    	public void onFailure(int statusCode, String response){
    	    		Log.d("failure", String.valueOf(statusCode));
    	    		this.crumbsResponse.onFailure(statusCode, response);
    	    	}
    	    };
    	    	
		    	
		// Signed like a login request with the consumer secret alone, since no OAuth token is held
		// at this point.
		RequestParams params = new RequestParams();
		params.put("twitter_oauth_token", twitter_oauth_token);
		params.put("twitter_oauth_token_secret",twitter_oauth_token_secret);
		params.put("email",emailid);
		params.put("longitude",longitude);
		params.put("latitude",latitude);	
		params.put("oauth_timestamp", getTimeStamp());
		params.put("oauth_nonce",getOAuthNonce());
		params.put("oauth_signature_method",oauthSignatureMethod);
		params.put("social_auth","twitter");
		params.put("oauth_consumer_key",consumerKey);
		params.put("oauth_signature",getOAuthSignatureForAccessToken());
		crumbsAPIRequest.post("twitter/auth/", params, crumbsRequest);
		
	}
	
	/**
	 * Links a Twitter account to the session's current user; on success the reply is not parsed,
	 * no tokens are stored, the session flag is set and the Activity finishes; only failures reach
	 * the caller.
	 */
	public void addTwitterRegisteration(String twitter_oauth_token, String twitter_oauth_token_secret , String username,Object self,final CrumbsResponse crumbsResponse)
	{
		_activity=(Activity)self;
		CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
		CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

    	    @Override
    	    public void onSuccess(String response){
    	    		Log.d("csv response", response);
    	    		CrumbsSession.getUser().twitter_auth = true;
    	    		_activity.finish();
    	    				
    	    	};
    	    	
    	    	@Override
    	    	public void onFailure(int statusCode, String response)
    	    	{
    	    		Log.d("failure", String.valueOf(statusCode));
    	    		this.crumbsResponse.onFailure(statusCode, response);
    	    	}
    	    };
    	    	
		RequestParams params = new RequestParams();
		params.put("twitter_oauth_token", twitter_oauth_token);
		params.put("twitter_oauth_token_secret",twitter_oauth_token_secret);
		params.put("oauth_timestamp", getTimeStamp());
		params.put("oauth_nonce",getOAuthNonce());
		params.put("oauth_signature_method",oauthSignatureMethod);
		params.put("social_auth","twitter");
		params.put("oauth_consumer_key",consumerKey);
		params.put("oauth_signature",getOAuthSignatureForAccessToken());
		Log.d("username", username);
		// Taken from CrumbsSession rather than from the USER_ID preference.
		params.put("userid", CrumbsSession.getUserID());
		params.put("username", username);
		crumbsAPIRequest.post("twitter/addtwit/", params, crumbsRequest);
		
	}
	
	/**
	 * This will check the Facebook registration on the server
	 * @param reg
	 * @param fbId
	 * @param token
	 */
	public void checkFbRegistration(String reg,String fbId,String token,Object self,final CrumbsResponse crumbsResponse)
	{
		_activity=(Activity)self;
		CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
		// Same success handling as userLogin: store the parsed tokens, then forward the reply;
		// failures use CrumbsRequest's default handling.
		CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {
    	    @Override
    	    public void onSuccess(String response){
    	    		Map<String, String> queryMap = getQueryMap(response);
    	    		setAllOauthToken(queryMap.get("oauth_token").toString(),queryMap.get("oauth_token_secret").toString(),queryMap.get("userid").toString());
    	    		this.crumbsResponse.onSuccess(response);
    	    	};
    	    };
    	    	
		    	// Facebook_auth Webservice ::::::::
		RequestParams params = new RequestParams();
		// reg is sent unchanged as the social_auth value.
		params.put("social_auth",reg);
		params.put("facebook_id",fbId);
		params.put("fb_access_token", token);
		params.put("oauth_timestamp", getTimeStamp());
		params.put("oauth_nonce",getOAuthNonce());
		params.put("oauth_signature_method",oauthSignatureMethod);
		params.put("oauth_consumer_key",consumerKey);
		params.put("oauth_signature",getOAuthSignatureForAccessToken());
		Log.d("Check FB REG response", fbId);
		crumbsAPIRequest.post("social_auth/", params, crumbsRequest);
		
	}
	
	
	
}
