/*
 * Lets the user pick a Foursquare venue, either near the stored Place.place or matching typed
 * "name,city" text, and returns it to the calling activity. onCreate and onClick_searchPlace each
 * start a LocationAsyncTask, whose doInBackground calls doGeoSearch off the UI thread. doGeoSearch
 * builds a venues/search URL, reads the whole reply, and parseJSONPlaces appends the venues to the
 * shared places field after Place.place. onProgressUpdate then rebuilds the list adapter from
 * places on the UI thread. Tapping a row stores it in CrumbsSession.placeSelected and finishes
 * with result code 3.
 */
package com.gardavia.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gardavia.main.R;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.Place;
import com.gardavia.util.PlacesAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.search)
public class FourSquareLocation extends RoboSherlockMapActivity {
	/**
	 * Rows shown in addressListView, with Place.place first; each doGeoSearch replaces this list.
	 */
	ArrayList<Place> places = new ArrayList<Place>();
	Bundle bundle = new Bundle();
	Location location;
	/**
	 * Set to the first venue of the most recently parsed reply.
	 */
	public Place place;
	private Double currLat;
	private Double currLon;

	@InjectView(R.id.searchLocation)
	EditText searchLocation;

	@InjectView(R.id.addressListView)
	ListView addressListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Seeds the list so the stored place is row 0 before any search finishes.
		places.add(Place.place);

		Intent i = getIntent();
		bundle = i.getExtras();

		// With no stored coordinates, the task calls doGeoSearch with no query and no point, which
		// builds no URL and leaves only the seeded row.
		if( (Place.place.latitude == null && Place.place.longitude == null)){
			new LocationAsyncTask(null, null, this).execute();
		}else {
			// Coordinates are held as strings and parsed here, so the task lists up to 30 venues
			// within 100 m of that point.
			new LocationAsyncTask(Double.valueOf(Place.place.latitude), Double.valueOf(Place.place.longitude), this).execute();
		}

		// Every watcher method is empty; the text is read only when onClick_searchPlace runs.
		searchLocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			};
		});

		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					@SuppressWarnings("rawtypes") AdapterView parentadapter, final View view, int position,
					long id) {
				Intent resultIntent = new Intent();
				// Position 0 returns Place.place itself, not a search result. The row is read from
				// the shown adapter, since a running search has already replaced places.
				CrumbsSession.placeSelected = (Place) parentadapter.getItemAtPosition(position);

				// Place.place has no venue id, and Log throws on a null message.
				Log.d("venue", String.valueOf(CrumbsSession.placeSelected.venueId));
				Log.d("works", String.valueOf(CrumbsSession.placeSelected.name));
				// The intent carries no extras, so the choice reaches the caller only through
				// CrumbsSession.placeSelected.
				setResult(3, resultIntent);
				finish();
			}
		});

}

@Override
public boolean onSearchRequested(){
	InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
	// Forces the soft keyboard open; returning false means no system search UI is started.
	mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 	return false;

}

public void fourSquareLocalSearch(Double latitude,Double longitude) {

}

public void getLastLocation(){

}

public void getCurrentLocation(){

}

//queries Foursquare venues near a point and/or by name, and refills places with the results
public void doGeoSearch(String[] query, Double llat, Double llong, int limit){
	URL foursquare = null;
	// Resetting to just Place.place makes each search replace earlier results rather than add to
	// them.
	places = new ArrayList<Place>();
	places.add(Place.place);
	try{
		// The URL form depends on which inputs are present. A query without latitude searches near
		// the city text query[1] for the name query[0], e.g. {"cafe","Rome"} gives
		// near=Rome&query=cafe. A query with latitude searches around the point, and no query with
		// latitude lists up to limit venues within 100 m.
		if (query != null && llat == null)
		{
			// The base URL can be overridden with the foursquare.api.url system property. A
			// one-element query throws ArrayIndexOutOfBoundsException here, which the
			// IndexOutOfBoundsException catch below handles.
			foursquare = new URL(System.getProperty("foursquare.api.url", "https://api.foursquare.com/v2/")+"venues/search?near="+URLEncoder.encode(query[1],"utf-8")+"&query="+URLEncoder.encode(query[0],"utf-8") +"&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20121006");
		}else if (query != null)
		{
			foursquare = new URL(System.getProperty("foursquare.api.url", "https://api.foursquare.com/v2/")+"venues/search?ll="+llat+","+llong+"&query="+URLEncoder.encode(query[0],"utf-8")+"&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20121006");

		} else if(query == null && llat != null){
			foursquare = new URL(System.getProperty("foursquare.api.url", "https://api.foursquare.com/v2/")+"venues/search?ll="+llat+","+llong+"&radius="+100+"&limit="+limit+"&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20121006");
		}

		// Neither a query nor a latitude was given, so places keeps only Place.place.
		if (foursquare == null) return;

		URLConnection yc = foursquare.openConnection(); 
		BufferedReader in = new BufferedReader( 
				new InputStreamReader( 
						yc.getInputStream())); 
		String inputLine; 
		String theResult = new String();
		// Lines are joined without separators, which leaves valid JSON intact because line breaks
		// there are only whitespace.
		while ((inputLine = in.readLine()) != null){ 
			theResult = theResult + inputLine;
		}	

		in.close();	

		Object jsonResponse = parseResponse(theResult);

		// The reply must be an object holding response.venues; on any caught exception, places
		// stays as whatever was built before the failure.
		places = parseJSONPlaces((JSONObject)jsonResponse);

	}catch (MalformedURLException e){
		e.printStackTrace();
	}catch (IOException e){e.printStackTrace();
	}catch (JSONException e){e.printStackTrace();
	}catch (IndexOutOfBoundsException e){e.printStackTrace();}
}
//parse the responses
protected Object parseResponse(String responseBody) throws JSONException {
	JSONTokener tokener = new JSONTokener(responseBody);
	Object value = tokener.nextValue();

	return value;
}

/**
 * Appends to the places field itself and returns that same list. A JSONException stops the loop,
 * and venues already added stay in the list.
 */
private ArrayList<Place> parseJSONPlaces(JSONObject json) {

	try{
		JSONArray jsonArray = json.getJSONObject("response").getJSONArray("venues");
		for (int j=0;j<jsonArray.length();j++) {				
			Place place = new Place();
			JSONObject location = jsonArray.getJSONObject(j).getJSONObject("location");
			// The value is discarded, but a venue without categories throws here and ends the
			// loop.
			jsonArray.getJSONObject(j).getJSONArray("categories");	
			place.name = jsonArray.getJSONObject(j).getString("name");	
			// getString turns the numeric lat and lng into text, matching how Place stores
			// coordinates.
			place.latitude = location.getString("lat");
			place.longitude = location.getString("lng");
			place.venueId = jsonArray.getJSONObject(j).getString("id");

			// The != tests compare against this same literal object, so they are true only once
			// something has been appended. For example, city Milano and country Italy with no
			// address give " Milano, Italy".
			String address = " ";
			if (location.has("address") && location.getString("address") != null){
				address += location.getString("address");
			}
			if (location.has("city") && location.getString("city") != null) {
				if (address != " ") address += ", ";
				address += location.getString("city");} 
			if (location.has("state") && location.getString("state") != null) {
				if (address != " ") address += ", ";
				address += location.getString("state");}
			if (location.has("country") && location.getString("country") != null) {
				if (address != " ") address += ", ";
				address += location.getString("country");}

			place.vicnity = address;
			places.add(place);
			// Only j == 0 is stored, so this.place is the first venue.
			if( j < 1 ){
				this.place = place;
			}

		}
	} catch(JSONException e) { e.printStackTrace();
	}

	return places;
}

//searches for the "name,city" text entered in searchLocation
public void onClick_searchPlace(View v){
	String locationName = searchLocation.getText().toString();
	// split drops trailing empty strings, so "cafe" becomes "cafe," and still splits into the one
	// element ["cafe"], while "cafe,Rome" gives two elements.
	if( locationName.indexOf(',') == -1 ){
		locationName += ",";
	}
	String[] query = locationName.split(",");
	// Hides the keyboard and clears focus before the progress dialog appears.
	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(searchLocation.getWindowToken(), 0);
	searchLocation.clearFocus();
	// Empty text (or a lone comma) leaves no name part, and nothing is searched.
	if(query.length > 0) {
		//checks if location parameters have been passed into this view
		if (query.length < 2 && Place.place.latitude == null && Place.place.longitude == null) {
			// Without coordinates the search is near the city part, so one has to be typed.
			Toast.makeText(this, "Please enter a place name and a city to search.", Toast.LENGTH_SHORT).show();
		} else if( (Place.place.latitude == null && Place.place.longitude == null) ){
			// No stored point, so the search uses the city part typed after the comma.
			new LocationAsyncTask(query, null, null, this).execute();
		}else {
			// With a stored point, only the name part is used and the search runs around that
			// point.
			new LocationAsyncTask(query, Double.valueOf(Place.place.latitude), Double.valueOf(Place.place.longitude), this).execute();
		}

	}
}

/**
 * The String[] result is always null; the task's work is the side effect on places plus the UI
 * refresh.
 */
private class LocationAsyncTask extends AsyncTask<Void, Void, String[]> { 
	private Double _latitude;
	private Double _longitude;
	private Activity _activity;
	private Location _location;
	private String[] _query;
	private ProgressDialog progress;

	LocationAsyncTask(Location location, Activity activity) {
		this._location = location;
		this._latitude = location.getLatitude();
		this._longitude = location.getLongitude();
		this._activity = activity;
	}

	LocationAsyncTask(String [] query, Double latitude, Double longitude, Activity activity) {
		this._latitude = latitude;
		this._longitude = longitude;
		this._activity = activity;
		this._query = query;
	}    
	LocationAsyncTask(Double latitude, Double longitude, Activity activity) {
		this._latitude = latitude;
		this._longitude = longitude;
		this._activity = activity;
	}      
	/**
	 * GeoPoint holds microdegrees, so dividing by 1E6 gives degrees, e.g. 45123456 becomes
	 * 45.123456.
	 */
	LocationAsyncTask(GeoPoint locP, Activity activity) {
		if (locP != null){
			this._location.setLatitude(locP.getLatitudeE6()/1E6);
			this._location.setLongitude(locP.getLongitudeE6()/1E6);
		}
		this._activity = activity;
	}          	

	public LocationAsyncTask() {
	}              	
	/** Shows a cancelable loading dialog in the UI thread before the search starts */
	@Override 
	protected void onPreExecute() {
		progress = new ProgressDialog(FourSquareLocation.this);
		progress.setCancelable(true);
		progress.setMessage("Loading...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setProgress(0);
		progress.show();
	}

	@Override 
	protected String[] doInBackground(Void... location) {
		Log.d("latitude", String.valueOf(_latitude));
		if (_query!=null){	
			doGeoSearch(_query, _latitude, _longitude, 30);
		}else {
			doGeoSearch(null, _latitude, _longitude, 30);
		}
		this.publishProgress();

		return null;
	} 

	@Override
	protected void onProgressUpdate(Void... values) {
		// A fresh adapter over the places field is built each time, so the list shows whatever the
		// latest doGeoSearch left.
		ArrayAdapter<Place> myListAdapter = new PlacesAdapter(_activity, R.layout.places_list_item, 
				places, FourSquareLocation.this);
		addressListView.setAdapter(myListAdapter);
	}

	/** The system calls this to perform work in the UI thread and delivers
      * the result from doInBackground() */
	@Override 
	protected void onPostExecute(String[] result) {
		// No cancel listener is set, so cancelling the dialog early does not stop the search; this
		// only dismisses it.
		progress.cancel();
	}
}

@Override
protected void onDestroy(){
	super.onDestroy();	
}

@Override
protected void onPause(){
	super.onPause();
}

@Override
protected void onResume() {
	super.onResume();

}

@Override
public void onStart() {
	super.onStart();

	/*
     * Start the Google Analytics tracking for this activity.
     */
	EasyTracker.getInstance().activityStart(this);
}

@Override
public void onStop() {
	super.onStop();

	/*
     * Stop the Google Analytics session.
     */
	EasyTracker.getInstance().activityStop(this);
}

}
