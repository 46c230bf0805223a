/*
 * Lets the user pick a location on a map and hands it back to the calling activity as latitude,
 * longitude and address. When it is created it asks for location updates and reads the last known
 * fix from every provider. If one has a fix, it starts a background Foursquare venue search around
 * the activity's latitude and longitude; the results fill a list, and picking a row drops an
 * anchor marker there. The user can also tap or drag a marker, jump back to their own position, or
 * run the same search with a typed query. The chosen point is kept in newP, and the Done title
 * calls onClick_addLocation, which reverse geocodes that point unless it came from the list, then
 * finishes with result code 3.
 */
package com.gardavia.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gardavia.main.R;
import com.gardavia.provider.LocationDb;
import com.gardavia.provider.Place;
import com.gardavia.util.PlacesAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most state lives in fields shared by the listeners, the inner overlays and the background tasks.
 * latitude and longitude feed the venue searches, newP holds the point returned on Done, and
 * places holds the list the adapter shows.
 */
public class LocationActivity extends SherlockMapActivity
{
	/**
	 * Shows the venue results; onMapExpand hides it whenever either map overlay is touched.
	 */
	ListView							placesListView;
	/**
	 * SEARCH is the id of the item added in onCreateOptionsMenu; ADD_MY_LOCATION and ADD_MARKER
	 * route to onClick_mapLoc and onClick_marker.
	 */
	private static final int			SEARCH			= 1;
	private static final int			ADD_MY_LOCATION	= 2;
	private static final int			ADD_MARKER		= 3;
	/**
	 * pointset is true while the map shows the own-position marker after onClick_mapLoc, and is
	 * reset whenever an anchor marker is drawn.
	 */
	private boolean						pointset		= false;
	/**
	 * markset is false until the first onClick_marker call, which takes the MapOverlay tap point;
	 * later calls take p instead.
	 */
	private boolean						markset			= false;
	/**
	 * crumbpoint is set once onClick_marker has placed an anchor, which lets onClick_mapLoc switch
	 * back to it.
	 */
	private boolean						crumbpoint		= false;
	private boolean						markerpoint		= false;
	/**
	 * Static, and null until the Search menu item is selected and its action view is searched for
	 * the field.
	 */
	public static EditText				searchText;
	/**
	 * The point where a finger was last lifted on the own-position overlay; it stays null until
	 * that happens.
	 */
	private GeoPoint					mapOverlayP;
	/**
	 * address, lon and lat are parallel lists where index i describes one stored row.
	 */
	private ArrayList<String>			address			= new ArrayList<String>();
	private ArrayList<Double>			lon				= new ArrayList<Double>();
	private ArrayList<Double>			lat				= new ArrayList<Double>();
	/**
	 * The address put into the result: either a venue name from the list or reverse-geocoded
	 * address lines.
	 */
	private String						markedAddr		= null;
	private String						setAddr			= null;

	private ArrayList<LocationDb>		locations		= new ArrayList<LocationDb>();
	LocationDb							locationDb		= new LocationDb();

	Button								expandListButton;

	private Bundle						bundle			= new Bundle();
	/**
	 * Crumb coordinates are read by checkLocation only when markset is true.
	 */
	private double						crumbLat		= 0;
	private double						crumbLon		= 0;

	Location							myLocation;
	Location							lastLocation;
	/**
	 * This is the state of the best-fix choice in getLocation and getLastLocation, kept in fields
	 * so it carries over between calls. A fix wins when its time exceeds minTime and its accuracy
	 * is below bestAccuracy; bestAccuracy starts at 1 metre and drops to each winner's accuracy.
	 */
	long								minTime			= 3L;
	float								bestAccuracy	= 1f;
	Location							bestResult;
	long								bestTime		= 0;

	private MapController				mc;
	/**
	 * The last point touched on the anchor overlay, converted from screen pixels.
	 */
	private GeoPoint					p;
	private GeoPoint					myLocationP;
	/**
	 * The point returned on Done. It is set by a list pick, by onClick_marker, and by every touch
	 * on the anchor overlay.
	 */
	private GeoPoint					newP;
	/**
	 * After a list pick this is the same object as newP; onClick_addLocation compares the two by
	 * reference.
	 */
	private GeoPoint					markedP;
	/**
	 * Each search replaces this list on its background thread, and onProgressUpdate wraps it in a
	 * new adapter.
	 */
	public ArrayList<Place>				places			= new ArrayList<Place>();

	LocationManager						locationManager;
	Location							location;
	/**
	 * Coordinates in degrees, written by getLonLat and by list clicks and read by both search
	 * URLs. After a list pick, the next search therefore centres on that venue.
	 */
	private double						longitude;
	private double						latitude;

	private MapView						mapView;
	private LocationListener			locationListener;
	
	/**
	 * Puts a custom view showing Done into the action bar; tapping it returns the current point
	 * through onClick_addLocation.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onStart()
	{
		super.onStart();

		LayoutInflater inflater = LayoutInflater.from(this);
		View customNav = inflater.inflate(R.layout.actionbar_title, null);

		// set the text programmatically
		TextView txtTitle = (TextView) customNav.findViewById(R.id.actionbarHeader);
		txtTitle.setText("Done");

		txtTitle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				onClick_addLocation();
			}
		});

			// assign the view to the actionbar
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			// The home icon and the title are hidden so only the custom view is shown.
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setCustomView(customNav);

		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);

		mapView = (MapView) findViewById(R.id.mapView1);
		expandListButton = (Button) findViewById(R.id.expandListButton);

		placesListView = (ListView) findViewById(R.id.explorePlacesListView);

		// The listener only copies each new fix into latitude and longitude; it redraws no marker
		// and starts no search.
		locationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				getLonLat(location);
			}

			@Override
			public void onProviderDisabled(String arg0)
			{
			}

			@Override
			public void onProviderEnabled(String arg0)
			{
			}

			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2)
			{
			}
		};

		// getLocation must run before checkLocation, which builds myLocationP from the coordinates
		// getLocation fills. With no fix, both coordinates stay 0.
		getLocation();
		bundle = null;
		if (bundle != null)
		{
			getLocationFromCrumb();
		}

		checkLocation();

		// if markerset equals false, add mylocation marker else ( if markerset
		// == true)
		if (myLocationP != null)
		{
			addMyLocationMarker(myLocationP);
		}
		if (markset)
		{
			addCrumbLocationMarker(newP);
		}

		placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Venue coordinates are stored as strings from the JSON. Double.valueOf throws
				// NumberFormatException on a malformed value. The row is read from the shown adapter,
				// since a running search has already replaced places.
				Place place = (Place) parent.getItemAtPosition(position);
				latitude = Double.valueOf(place.latitude);
				longitude = Double.valueOf(place.longitude);

				// The GeoPoint takes microdegrees. For example, 45.4642 becomes 45464200, and the
				// cast truncates toward zero, so -73.9876549 gives -73987654.
				newP = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				// Sharing the object makes onClick_addLocation skip geocoding and return
				// place.name as the address.
				markedP = newP;
				markedAddr = place.name;
				setAddr = place.name;

				Toast.makeText(getApplicationContext(), markedAddr, Toast.LENGTH_LONG).show();

				addCrumbLocationMarker(newP);
				// With pointset false, the next onClick_mapLoc draws the own-position marker
				// rather than going back to this anchor.
				pointset = false;
			}
		});
		expandListButton.setText("Searching..");
	}

	/**
	 * Toggles the view. While pointset is false, a call centres on the own position and sets
	 * pointset. The next call goes back to the anchor at newP, but only once crumbpoint has been
	 * set by onClick_marker.
	 */
	public void onClick_mapLoc()
	{
		if (pointset && crumbpoint)
		{
			addCrumbLocationMarker(newP);
			pointset = false;
		} else
		{
			addMyLocationMarker(myLocationP);
			pointset = true;
		}
	}

	/**
	 * Chooses the anchor point. The first call uses the last lift point on the own-position
	 * overlay and sets markset; later calls use p, the last point touched on the anchor overlay.
	 * If the chosen source is null, it falls back to myLocationP.
	 */
	public void onClick_marker()
	{
		{

			newP = mapOverlayP;

			if (!markset)
			{
				newP = mapOverlayP;

				markset = true;
			} else if (markset)
			{
				newP = p;
			}
			if (newP == null)
			{
				newP = myLocationP;
			}
			crumbpoint = true;
			pointset = false;
			addCrumbLocationMarker(newP);
		}
	}
	
	/**
	 * Asks for updates from GPS, or from the network provider in the other case. It then reads the
	 * last known fix of every provider, enabled or not. Each non-null fix overwrites myLocation
	 * and the coordinates, so the last provider in the list that has a fix wins.
	 */
	private void getLocation()
	{
		// the places search is started only once, for the first known location
		boolean placeSet = false;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		List<String> matchinProviders = locationManager.getAllProviders();

		// Updates arrive at most every 1000 ms and only after a move of 500 m.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, locationListener);

		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || location == null)
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 500, locationListener);

		}
		if (location == null)
		{
			for (String provider : matchinProviders)
			{
				{

					location = locationManager.getLastKnownLocation(provider);
					if (location != null)
					{
						myLocation = location;
						getLonLat(location);
						// The loop body runs once, so only the first provider with a fix starts a
						// search, using the coordinates as they stand at that moment.
						while (placeSet == false)
						{
							new LocationAsyncTask(location, this).execute();
							placeSet = true;
						}

						float accuracy = location.getAccuracy();
						long time = location.getTime();

						// For example, a fix with accuracy 0.5 and time 10 becomes bestResult and
						// lowers bestAccuracy to 0.5, so a later fix must be more accurate than
						// 0.5 to replace it.
						if (time > minTime && accuracy < bestAccuracy)
						{
							bestResult = location;
							bestAccuracy = accuracy;
							bestTime = time;
						} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime)
						{
							bestResult = location;
							bestTime = time;
						}
					}
				}
			}
		}
	}

	/**
	 * Does the same provider scan without asking for updates; it also overwrites the location
	 * field and the coordinates. It returns bestResult, which stays null until some fix has passed
	 * the accuracy rule.
	 */
	private Location getLastLocation()
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		List<String> matchinProviders = locationManager.getAllProviders();

		for (String provider : matchinProviders)
		{
			{

				location = locationManager.getLastKnownLocation(provider);
				if (location != null)
				{
					getLonLat(location);

					float accuracy = location.getAccuracy();
					long time = location.getTime();

					if (time > minTime && accuracy < bestAccuracy)
					{
						bestResult = location;
						bestAccuracy = accuracy;
						bestTime = time;
					} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime)
					{
						bestResult = location;
						bestTime = time;
					}
				}
			}
		}
		return bestResult;
	}

	/**
	 * A null fix leaves the previous coordinates in place.
	 */
	private void getLonLat(Location location)
	{
		if (location != null)
		{

			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}
	}

	/**
	 * Loads every stored row and appends only addresses not yet in the lists. Address is the key,
	 * so for a duplicate address the first row's coordinates are kept.
	 */
	private void getLocationDbData()
	{
		locations = locationDb.getData(LocationActivity.this);

		for (int i = 0; locations.size() > i; i++)
		{
			LocationDb locationdb = locations.get(i);
			if (!address.contains(locationdb.getAddress()))

			{
				address.add(locationdb.getAddress());

				lon.add(Double.valueOf(locationdb.getLongitude()));
				lat.add(Double.valueOf(locationdb.getLatitude()));
			}
		}
	}

	public void nullLocationCheck(GeoPoint markerPoint)
	{
	}

	/**
	 * The Ok button replaces myLocationP with the best last known fix. If there is none,
	 * myLocationP is left unchanged, and the map is not redrawn here.
	 */
	public void generateAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Not able to get a location fix of the marker. Will take the last known location.")
				.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						lastLocation = getLastLocation();
						if (lastLocation != null)
						{
							myLocationP = new GeoPoint((int) (lastLocation.getLatitude() * 1E6),
								(int) (lastLocation.getLongitude() * 1E6));
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reloads the stored rows first, then returns true only when addr is not yet known; the
	 * coordinate arguments do not affect the result.
	 */
	public boolean locationDbDataFilter(Double longitude, Double latitude, String addr)
	{

		getLocationDbData();
		if (address.contains(addr))
		{
			return false;
		} else
		{
			return true;
		}

	}

	/**
	 * A row is written only when its address passes locationDbDataFilter.
	 */
	private void addLocationDbData(Double longitude, Double latitude, String addr)
	{
		if (locationDbDataFilter(longitude, latitude, addr))
		{
			locationDb.addData(LocationActivity.this, longitude, latitude, addr);
		}
	}

	/**
	 * Builds myLocationP from the current coordinates; newP is rebuilt from the crumb coordinates
	 * only when markset is true.
	 */
	private void checkLocation()
	{

		myLocationP = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		if (markset)
		{

			newP = new GeoPoint((int) (crumbLat * 1E6), (int) (crumbLon * 1E6));
		}
	}

	private void getLocationFromCrumb()
	{
		crumbLon = bundle.getDouble("longitude");
		crumbLat = bundle.getDouble("latitude");
		markset = bundle.getBoolean("markerSet");
	}

	/**
	 * Asks the Geocoder for at most one match and joins all of its address lines, each followed by
	 * a newline. For example, the lines "Via Roma 1" and "Milano" give "Via Roma 1\nMilano\n".
	 * markedAddr changes only when at least one line was appended; an IOException is only printed,
	 * leaving markedAddr as it was.
	 */
	private void getAddress(GeoPoint addP)
	{

		String add = "";
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		try
		{
			// Converts microdegrees back to degrees, so 45464200 / 1E6 gives 45.4642.
			List<Address> addresses = geoCoder.getFromLocation(addP.getLatitudeE6() / 1E6,
					addP.getLongitudeE6() / 1E6, 1);

			if (addresses.size() > 0)
			{
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
					add += addresses.get(0).getAddressLine(i) + "\n";

			}
			if (add != "")
			{
				markedAddr = add;
			} else
			{
				Toast.makeText(LocationActivity.this, "Couldn't get a location fix", Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Clears all overlays and zooms to level 17. markerPoint only sets where the map animates to;
	 * MapOverlay always draws its icon at myLocationP.
	 */
	public void addMyLocationMarker(GeoPoint markerPoint)
	{
		mc = mapView.getController();
		mc.setZoom(17);
		mapView.setBuiltInZoomControls(true);

		mapView.getOverlays().clear();

		mc.animateTo(markerPoint);

		MapOverlay mapOverlay = new MapOverlay();

		List<Overlay> listOfOverlays = mapView.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);
	}

	/**
	 * Replaces every overlay with a single draggable anchor at markerPoint; invalidate forces a
	 * redraw.
	 */
	public void addCrumbLocationMarker(GeoPoint markerPoint)
	{
		// drawable anchor image for the marker
		Drawable marker = getResources().getDrawable(R.drawable.map_anchor);
		mapView.getOverlays().clear();
		mapView.getOverlays().add(new SitesOverlay(marker, markerPoint));
		mc = mapView.getController();
		mc.setZoom(17);
		mc.animateTo(markerPoint);
		mapView.invalidate();
	}

	public void onClick_addLocation()
	{
		// myLocationP is (0, 0) unless a fix was read as the screen opened.
		if (newP == null && myLocation != null)
		{
			newP = myLocationP;
		}
		// With no point at all, this shows a dialog whose only button finishes without setting a
		// result.
		if (newP == null)
		{

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			List<String> matchinProviders = locationManager.getAllProviders();

			for (String provider : matchinProviders)
			{
				location = locationManager.getLastKnownLocation(provider);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Not able to get a location fix. Sorry.").setCancelable(true)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} else
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			// For example, newP at 45464200 microdegrees is stored as lat 45.4642.
			bundle.putDouble("lat", newP.getLatitudeE6() / 1E6);
			bundle.putDouble("lon", newP.getLongitudeE6() / 1E6);

			// Any point not picked from the list is reverse geocoded here, on the calling thread.
			if (newP != markedP)
			{
				getAddress(newP);
			}

			bundle.putString("address", markedAddr);

			intent.putExtra("bundle", bundle);
			// The caller receives result code 3 and reads the lat, lon and address keys from the
			// extra named bundle.
			setResult(3, intent);
			finish();
		}

	}

	public void onMapExpand()
	{
		// Any touch on either map overlay collapses the list through this method.
		placesListView.setVisibility(View.GONE);

		expandListButton.setText("Pull list");
	}

	/**
	 * Called from the layout. The search restarts only when myLocation is known, and in that case
	 * the task constructor at once replaces the Clear label with Searching...
	 */
	public void onClick_listExpand(View v)
	{
		placesListView.setVisibility(View.VISIBLE);
		expandListButton.setText("Clear");

		if (myLocation != null)
		{

			new LocationAsyncTask(myLocation, this).execute();

			if (searchText != null)
			{
				searchText.clearFocus();
			}

		}
	}

	/**
	 * The constructor runs on the caller's thread and updates the button. doInBackground fetches
	 * the venues, and publishProgress makes onProgressUpdate attach the adapter on the UI thread
	 * before onPostExecute sets the label to Refresh.
	 */
	private class LocationAsyncTask extends AsyncTask<Void, Void, String>
	{
		private Location	_location;
		private Activity	_activity;

		LocationAsyncTask(Location location, Activity activity)
		{
			super();
			this._location = location;
			this._activity = activity;
			
			expandListButton.setText("Searching...");
		}

		LocationAsyncTask(GeoPoint locP, Activity activity)
		{
			super();
			if (locP != null)
			{
				this._location.setLatitude(locP.getLatitudeE6() / 1E6);
				this._location.setLongitude(locP.getLongitudeE6() / 1E6);
			}
			this._activity = activity;
			expandListButton.setText("Searching...");
		}

		public LocationAsyncTask()
		{
			super();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// getPlaces builds its query from the activity's latitude and longitude fields.
			getPlaces(_location);
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			// A new adapter is built over whatever list places holds at this moment.
			@SuppressWarnings("unchecked")
			ArrayAdapter<Place> myListAdapter = new PlacesAdapter(_activity, R.layout.places_list_item, places,
					LocationActivity.this);

			placesListView.setAdapter(myListAdapter);
		}

		@Override
		protected void onPostExecute(String result)
		{
			expandListButton.setText("Refresh");
		}
	}

	/**
	 * An ItemizedOverlay holding the anchor, which the user drags by moving a separate ImageView
	 * over the map.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem>
	{
		private List<OverlayItem>	items		= new ArrayList<OverlayItem>();
		private Drawable			marker		= null;
		private OverlayItem			inDrag		= null;
		private ImageView			dragImage	= null;
		private int					xDragImageOffset	= 0;
		private int					yDragImageOffset	= 0;
		private int					xDragTouchOffset	= 0;
		private int					yDragTouchOffset	= 0;

		public SitesOverlay(Drawable marker)
		{
			super(marker);
			this.marker = marker;

			// The layout must hold an ImageView with id drag that has a drawable, or these offset
			// reads fail.
			dragImage = (ImageView) findViewById(R.id.drag);
			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
			yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();
			
			populate();
		}

		public SitesOverlay(Drawable marker, GeoPoint markerP)
		{
			super(marker);
			this.marker = marker;

			dragImage = (ImageView) findViewById(R.id.drag);
			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
			yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

			// populate must follow every change to items so ItemizedOverlay reads size and
			// createItem again.
			items.add(new OverlayItem(markerP, "UN", "United Nations"));

			populate();
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			return (items.get(i));
		}
		
			@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) 
		{
			// boundCenterBottom sets the marker bounds so the bottom centre of the image sits on
			// the point.
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		public int size()
		{
			return (items.size());
		}

		/**
		 * Every touch collapses the list and sets p and newP to the touched point, so Done returns
		 * the last touched point even without a drag. DOWN on the anchor starts a drag, MOVE moves
		 * the floating image, and UP drops a new item at the finger.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView)
		{
			onMapExpand();
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean result = false;
			p = mapView.getProjection().fromPixels(x, y);
			newP = p;

			if (action == MotionEvent.ACTION_DOWN)
			{
				for (OverlayItem item : items)
				{
					Point pa = new Point(0, 0);

					mapView.getProjection().toPixels(item.getPoint(), pa);

					// hitTest takes coordinates relative to the item's own screen position.
					if (hitTest(item, marker, x - pa.x, y - pa.y))
					{
						result = true;
						inDrag = item;

						// The item is removed during the drag, so only the floating image shows.
						items.remove(inDrag);
						populate();

						setDragImagePosition(pa.x, pa.y);
						dragImage.setVisibility(View.VISIBLE);

						break;
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE && inDrag != null)
			{
				setDragImagePosition(x, y);
				result = true;
			} else if (action == MotionEvent.ACTION_UP && inDrag != null)
			{
				dragImage.setVisibility(View.GONE);
				p = mapView.getProjection().fromPixels(x, y);

				// The dropped item keeps the original title and snippet.
				OverlayItem toDrop = new OverlayItem(p, inDrag.getTitle(), inDrag.getSnippet());

				Drawable orig = inDrag.getMarker(0);

				if (orig != null)
				{
					toDrop.setMarker(boundCenterBottom(orig));
				}
				items.add(toDrop);
				populate();

				inDrag = null;
				result = true;
			}
			// Events not handled here, such as taps away from the anchor, go to the default
			// ItemizedOverlay handling.
			return (result || super.onTouchEvent(event, mapView));
		}

		/**
		 * Moves the image by its top and left margins; the view's layout params must be
		 * RelativeLayout ones.
		 */
		private void setDragImagePosition(int x, int y)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragImage.getLayoutParams();

			lp.setMargins(x, y, 0, 0);

			dragImage.setLayoutParams(lp);

		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// onResume requests again the updates that onPause and onStop remove.
		locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Also ends the tracking started in onStart.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		locationManager.removeUpdates(locationListener);
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Runs the Foursquare venue search around the current coordinates. The base URL can be
	 * overridden by the system property foursquare.api.url. places is replaced before the request,
	 * so a failed request leaves an empty list; each exception is only printed.
	 */
	public void getPlaces(Location location)
	{
		places = new ArrayList<Place>();
		// Creating a new URL to access the service
		URL foursquare;
		try
		{
			// The doubles are formatted with Double.toString, so 45.4642 and 9.19 give
			// ll=45.4642,9.19.
			foursquare = new URL(
					System.getProperty("foursquare.api.url", "https://api.foursquare.com/v2/")+"venues/search?ll="
					+ latitude + "," + longitude
					+"&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20121006");

			// The response is JSON, we'll collect it in a string
			String jsonString = new String();
			URLConnection twc = foursquare.openConnection();

			// Connect to the service & retrieve the response
			BufferedReader in = new BufferedReader(new InputStreamReader(twc.getInputStream()));

			String inputLine;

			// readLine drops the line breaks, which JSON does not need.
			while ((inputLine = in.readLine()) != null)
			{
				jsonString += inputLine;
			}

			in.close();

			Object response = this.parseResponse(jsonString);

			// The response must be a JSON object; parseJSONPlaces adds its venues into places.
			parseJSONPlaces((JSONObject) response);

		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	protected Object parseResponse(String jsonString) throws JSONException
	{
		// nextValue returns the first JSON value in the text, which is a JSONObject for text
		// starting with a brace.
		return new JSONTokener(jsonString).nextValue();
	}

	protected boolean isRouteDisplayed()
	{
		// MapActivity requires this; no route is drawn on this map.
		return false;
	}

	/**
	 * Reads response.venues and appends one Place per venue to the places field, then returns that
	 * same list. Each venue must have location, name, lat, lng, id and categories; the first
	 * JSONException stops parsing but keeps the venues added so far.
	 */
	private ArrayList<Place> parseJSONPlaces(JSONObject json)
	{
		try
		{
			JSONArray jsonArray = json.getJSONObject("response").getJSONArray("venues");
			Log.d("venues", String.valueOf(jsonArray));
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Place place = new Place();
				JSONObject locationObject = jsonArray.getJSONObject(i).getJSONObject("location");

				place.name = jsonArray.getJSONObject(i).getString("name");
				Log.d("categories", String.valueOf(jsonArray.getJSONObject(i).getJSONArray("categories")));

				place.latitude = locationObject.getString("lat");
				place.longitude = locationObject.getString("lng");

				place.venueId = jsonArray.getJSONObject(i).getString("id");

				// The vicinity starts with a space, and later parts get a comma only after an
				// earlier part has been added. For example, a venue with only city Rome and
				// country Italy gives " Rome, Italy".
				String addressString = " ";
				if (locationObject.has("address") && locationObject.getString("address") != null)
				{
					addressString += locationObject.getString("address");
				}
				if (locationObject.has("city") && locationObject.getString("city") != null)
				{
					if (addressString != " ")
					{
						addressString += ", ";
					}
					addressString += locationObject.getString("city");
				}
				if (locationObject.has("state") && locationObject.getString("state") != null)
				{
					if (addressString != " ")
					{
						addressString += ", ";
					}
					addressString += locationObject.getString("state");
				}
				if (locationObject.has("country") && locationObject.getString("country") != null)
				{
					if (addressString != " ")
					{
						addressString += ", ";
					}
					addressString += locationObject.getString("country");
				}
				place.vicnity = addressString;

				places.add(place);

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return places;
	}

	@Override
	public boolean onSearchRequested()
	{

		return super.onSearchRequested();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{


		menu.add(Menu.NONE, SEARCH, 1, "Search")
				.setIcon(R.drawable.ic_search)
				.setActionView(R.layout.collapsible_edittext)
				.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		// Returns true only for the three known ids; other items report false.
		boolean handled = false;
		/*
		 * When menu item selected
		 */

		switch (item.getItemId())
		{

			case ADD_MY_LOCATION:
				onClick_mapLoc();
				handled = true;
				break;

			case ADD_MARKER:
				onClick_marker();
				handled = true;
				break;

			case SEARCH:

				// The collapsible action view must contain searchText.
				RelativeLayout searchLayout = (RelativeLayout) item.getActionView();
				searchText = (EditText) searchLayout.findViewById(R.id.searchText);

				searchText.requestFocus();

				// get the inputmanager service to trigger the keypad
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// show the keypad
				imm.showSoftInput(searchText, 0);

				// Returning false lets the edit text handle touches in its usual way.
				searchText.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						return false;
					}
				});

				handled = true;
				break;

			
		}
		return handled;
	}

	public void onClick_searchText(View v)
	{
		searchText.requestFocus();
	}

	/**
	 * Perform a location search
	 * 
	 * @param query
	 */
	public void doGeoSearch(String query)
	{
		// Sends the same request as getPlaces, with the query URL-encoded as UTF-8; for example,
		// "pizza & pasta" becomes pizza+%26+pasta.
		places = new ArrayList<Place>();

		// Creating a new URL
		URL geocoding;
		try
		{
			geocoding = new URL(
					System.getProperty("foursquare.api.url", "https://api.foursquare.com/v2/")+"venues/search?ll="
				+ latitude + "," + longitude+"&query="
				+ URLEncoder.encode(query, "UTF-8") + "&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20121006");


		// The response will be JSON, we'll need to parse it
		String jsonString = new String();
		URLConnection gc = geocoding.openConnection();

		// Connect and retrieve results
		BufferedReader in = new BufferedReader(new InputStreamReader(gc.getInputStream()));

		String inputLine;

		while ((inputLine = in.readLine()) != null)
		{
			jsonString += inputLine;
		}

		in.close();

		Object response = this.parseResponse(jsonString);

		// parseJSONPlaces returns the same list object, so places keeps the parsed venues.
		places = parseJSONPlaces((JSONObject) response);

		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	
/*
 * Click methods for onclick event on layout's imagebuttons
 */
	public void onClick_searchPlace(View v)
	{
		String query = searchText.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		searchText.clearFocus();

		// Only a fully empty query is refused; a query of spaces still starts a search.
		if (!"".equals(query))
		{
			new PlaceSearch(query, this).execute();
		} else
		{
			Toast.makeText(getApplicationContext(), "Please enter an address to search.", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick_addMarker(View v)
	{
		onClick_marker();

	}

	public void onClick_myLocation(View v)
	{
		onClick_mapLoc();

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Uses GPS when it is enabled and the network provider in the other case, with the same
		// 1000 ms and 500 m limits as getLocation.
		locationManager.requestLocationUpdates(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 1000, 500, locationListener);

	}
	
		/**
		 * Draws the own-position bitmap at myLocationP and records where a finger lifts, for
		 * onClick_marker.
		 */
		class MapOverlay extends Overlay
		{
		
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,long when) 
		{
		  super.draw(canvas, mapView, shadow);                  
		  
		  //---translate the GeoPoint to screen pixels---
		  Point screenPts = new Point();
		  mapView.getProjection().toPixels(myLocationP, screenPts);
		  
		  //---add the marker---
		  Bitmap bmp = BitmapFactory.decodeResource(
		      getResources(), R.drawable.map_anchor2);            
		  // The bitmap's top left corner is drawn 30 pixels above the projected point; the bitmap
		  // is decoded again on every draw.
		  canvas.drawBitmap(bmp, screenPts.x, screenPts.y-30, null);         
		  // In this variant of draw, returning true asks the map to draw again right away.
		  return true;
		}
		
		
		public boolean onTouchEvent(MotionEvent event, MapView mapView)   
		{
		    // Only ACTION_UP is consumed; other events pass on to the map.
		    if (event.getAction() == MotionEvent.ACTION_UP) 
		    {
		      mapOverlayP = mapView.getProjection().fromPixels(
		                                   (int) event.getX(), 
		                                   (int) event.getY()
		                           );
		      
		     onMapExpand();
		      
		      return true;
		    }  
		    return false;
		}
		
	} 
	
		
		/**
		 * Works like LocationAsyncTask but runs doGeoSearch with the typed query, and its results
		 * replace the list the same way.
		 */
		private class PlaceSearch extends AsyncTask<Void, Void, String>
		{
			private String				_query;
			private Activity			_activity;
			private ArrayList<Place>	_searchSuggestions	= new ArrayList<Place>();

			PlaceSearch(String query, Activity activity)
			{
				super();
				this._query = query;
				this._activity = activity;
				expandListButton.setText("Searching..");
			}

			public PlaceSearch()
			{
				super();

			}

			@Override
			protected String doInBackground(Void... params)
			{
				doGeoSearch(_query);
				publishProgress();
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{

				@SuppressWarnings("unchecked")
				ArrayAdapter<Place> myListAdapter = new PlacesAdapter(_activity, R.layout.places_list_item, places,
						LocationActivity.this);
				placesListView.setAdapter(myListAdapter);
			}

			@Override
			protected void onPostExecute(String result)
			{
				expandListButton.setText("Refresh");
			}

		}



	
}
