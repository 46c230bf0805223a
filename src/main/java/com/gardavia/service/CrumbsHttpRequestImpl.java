/*
 * Sends blocking HTTP requests to domain and keeps the body and status of the latest call in the
 * public response and responseCode fields. sendGetRequest uses HttpURLConnection and throws on
 * failure. SendPostRequest uses DefaultHttpClient, returns the status code and can leave out the
 * OAuth parameters. checkConnectionStatus reports whether mobile data or Wi-Fi is up, and
 * setErrorMessage prepares a retry dialog that calls it.
 */
package com.gardavia.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.provider.OAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class CrumbsHttpRequestImpl implements ICrumbsHttpRequest{

	/**
	 * Base URL read from the "crumbs.api.url" system property, with a built-in default.
	 */
	public String oAuthDomain = System.getProperty("crumbs.api.url", "https://api.sample-host.example/");
	/**
	 * Both constructors copy oAuthDomain here; request URLs are built from this field.
	 */
	public String domain = ""; 
	private Activity _activity ;

	/**
	 * Overwritten by each successful request; a failed request leaves the earlier body in place.
	 */
	public String response;
	public int responseCode;

	/**
	 * Not assigned in this class; SendPostRequest passes it to Log.e as the tag.
	 */
	public String LOG_TAG;

	/** Alert Dialog Global Variable**/
	public AlertDialog.Builder alertDialog;

	public CrumbsHttpRequestImpl(Activity activity_){
		this._activity = activity_;
		domain = oAuthDomain; 
	}

	public CrumbsHttpRequestImpl(){
		domain = oAuthDomain; 
	}

	/** Sending GET request ***/
	@Override
	public String sendGetRequest(String path) throws IOException { 

		OAuth oauth = new OAuth(_activity);
		// The OAuth parameters always follow a '?', so path must not already hold a query string.
		String absoluteUrl = domain + path +'?'+oauth.getOAuthParameters();
		StringBuffer response = new StringBuffer();
		try {   
			URL u = new URL(absoluteUrl);
			HttpURLConnection uc = (HttpURLConnection)u.openConnection();
			// Read before the body: if an error status makes getInputStream throw, responseCode
			// still holds that status when the IOException reaches the caller.
			responseCode = uc.getResponseCode(); //Status code for the response..
			BufferedReader rd = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
		}
		catch (MalformedURLException e) {  
			// A malformed URL is rethrown as an IOException that names the URL.
			throw new IOException(absoluteUrl+" is not valid");
		}
		catch (IOException ie) {  
			BugSenseHandler.sendExceptionMessage("Connection ", "sendGetRequest", ie);
			throw new IOException("IO Exception"+ie.getMessage());
		} 
		// The field is set only after the whole body has been read without error.
		this.response = response.toString();

		return this.response; 
	}


	@Override
	public int SendPostRequest(String path, List<NameValuePair> nameValuePairs)throws IOException, JSONException {

		return SendPostRequest(path, nameValuePairs, false);

	}

	/* send  POST request to the server */
	public int SendPostRequest(String path, List<NameValuePair> nameValuePairs,boolean withoutOAuth) throws IOException, JSONException {

		String absoluteUrl = "";

		// When withoutOAuth is true the URL is domain + path with no query; the two-argument
		// overload always passes false.
		if(!withoutOAuth)
		{
			OAuth oauth = new OAuth(_activity);
			absoluteUrl = domain + path +'?'+oauth.getOAuthParameters();
		}else
			absoluteUrl = domain + path ;

		StringBuffer response = new StringBuffer();

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(absoluteUrl);

		// Building the form entity happens outside the try, so an encoding exception goes straight
		// to the caller.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		try {
			// IO and protocol failures are logged and swallowed. The method then returns 0, and
			// response keeps its earlier value.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			responseCode = httpResponse.getStatusLine().getStatusCode(); //Status code for the response about success
			BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

			String line = "";

			// Lines are joined with no separator, so newlines in the body are dropped.
			while ((line = br.readLine()) != null)
				response.append(line);

			br.close();

			this.response = response.toString(); // Json response of the request.. 

		} catch (ClientProtocolException e) {
			responseCode = 0;
			Log.e(LOG_TAG, "HTTP Error", e);
			BugSenseHandler.sendExceptionMessage("Connection ", "SendPostRequest Http Error", e);

		} catch (IOException e) {
			responseCode = 0;
			Log.e(LOG_TAG, "Connection Error", e);
			BugSenseHandler.sendExceptionMessage("Connection ", "SendPostRequest Connection Error", e);
		} finally {
			// Each call creates its own client and shuts down its connection manager afterwards,
			// on success or failure.
			httpClient.getConnectionManager().shutdown();
		}

		/* Returns the Http status code of the request.*/	
		return this.responseCode; 

	}

	@Override
	public Boolean SendPutRequest(String path)throws IOException {
		return null;
	}

	public boolean checkConnectionStatus(){

		boolean connectionStatus = false;

		ConnectivityManager conMan = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// Checks Mobile 3G
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			Toast.makeText(_activity, "Mobile 3G", Toast.LENGTH_LONG).show();
			connectionStatus = true;
		}

		// Checks WIFI network 
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			Toast.makeText(_activity, "Wifi", Toast.LENGTH_LONG).show();
			connectionStatus = true;
		}

		return connectionStatus;

	}





	public void setErrorMessage()
	{
		// Only builds the dialog and stores it in alertDialog; the caller must show it.
		alertDialog = new AlertDialog.Builder(_activity)
		.setTitle("Network Error")
		.setMessage("Continue?");

		alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On Retry, if a network is up, it finishes the activity that this one started
				// with request code 1.
				if (checkConnectionStatus())
					_activity.finishActivity(1);
			}
		});
	}


}
