/*
 * Lets the user compose a crumb from a saved draft, a shared picture or a picked image, pick a
 * place and a Twitter flag, then save it as a local draft and post it. onCreate picks one loading
 * path from the intent extras, and each path fills imgfilepath and the text, plus the coordinates
 * and venue for drafts. A place reaches the screen in two ways. The connectivity receiver
 * registered in onResume fills the label from the shared Place.place, and the place picker returns
 * through onActivityResult via CrumbsSession.placeSelected. The Preview item runs addData,
 * shareCrumbId and onClick_createCrumb in that order, because posting parses the draft id that
 * addData assigns.
 */
package com.gardavia.main.crumb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.gardavia.location.FourSquareLocation;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.main.account.twitter.PrepareRequestTokenActivity;
import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.Place;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.services.LocationService;
import com.gardavia.sqldb.CommentsDataSource;
import com.gardavia.util.BitMapUtility;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.image.SmartImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Compose screen for one crumb. It either reopens a saved draft (CRUMB_ID extra, or fromWhere
 * "drafts"), starts from a shared picture and caption (fromWhere "instagram") or from an image
 * path passed in the "bundle" extra. It saves the draft locally
 * and then posts it.
 */
@ContentView(R.layout.crumb_compose)
public class CreateCrumb extends RoboSherlockActivity {

	@InjectView(R.id.locationText)
	TextView locationText;

	@InjectView(R.id.crumbText)
	EditText text;

	@InjectView(R.id.imageView)
	SmartImageView crumbImage;

	@InjectView(R.id.location)
	ImageView location;

	@InjectView(R.id.tweetCrumb)
	ImageButton tweetCrumb;

	/**
	 * screenwidth holds the display width in pixels measured in onCreate.
	 */
	int position, screenwidth;

	public int spinnerPosition;

	public String spinnerValue, venueId;

	public String crumbText, crumbLocation;

	public String lat, lon;

	public String locText;

	public Bitmap bitMap;

	public byte[] byteArray;
	/**
	 * The local draft id as a string. It stays null until a draft is loaded or addData inserts
	 * one; after that it is reused, so later saves update the same row rather than insert a new
	 * one.
	 */
	public String CRUMB_ID = null;
	/**
	 * The path of the picture on disk. Every loading path sets it, and both loadImage and the
	 * posting step decode from it.
	 */
	public String imgfilepath, crumbId;

	public String imgUpload;

	public String crumbUrl;

	/**
	 * Read from the "action" extra in onCreate; a missing key reads as 0.
	 */
	public int action;

	public static final int REQUEST_CODE_FOR_CRUMB = 2;

	public static final int EDIT_CRUMB = 2;

	public static final int CREATE_CRUMB = 1;

	public AlertDialog alert;

	newMessage mReciever;
	LocationProvider locationProvider;
	Location lastLocation;

	IntentFilter filter;

	/**
	 * Set once a place is known, whether from a draft, the picker or the receiver. While it is
	 * true, the receiver leaves the label alone unless the label holds a single space.
	 */
	public boolean locationSet = false;

	/**
	 * These coordinates are saved with the draft and sent with the post. They stay 0.0 until a
	 * draft, the picker or the receiver sets them.
	 */
	private double latitude;
	private double longitude;

	Location location1;
	private String bestProvider;

	/**
	 * A fresh receiver is registered in onResume and unregistered in onPause, so it exists only
	 * while the screen is in the foreground.
	 */
	private newMessage mReceiver;

	public HashMap<String, String> podMatch = new HashMap<String, String>();
	HashMap<String, String> listCode = new HashMap<String, String>();
	public List<String> list = new ArrayList<String>();

	public CommentsDataSource dataSource;

	public List<Address> addresses;

	public ArrayList<String> address = new ArrayList<String>();

	/**
	 * Carries the text and the Twitter flag for the post. share_twitter starts as "false" in
	 * onCreate and is toggled by onClick_tweetCrumb.
	 */
	public Crumb crumb = new Crumb();

	public Boolean success = false;

	public User user = new User();

	private Toast toast;
	/**
	 * Passed to the picker as markerSet; loading a draft sets it to true.
	 */
	private Boolean markerSet = false;
	/**
	 * The time of the last back press that showed the warning toast. Starting at 0 makes the first
	 * press always warn.
	 */
	private long lastBackPressTime = 0;

	/**
	 * The bitmap currently shown. unloadImage recycles it before a replacement is decoded.
	 */
	private Bitmap selectedCrumbImage;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(CreateCrumb.this, LocationService.class));
		// Twitter sharing starts off. Tapping the tweet button or a successful Twitter check in
		// onActivityResult turns it on.
		crumb.share_twitter = "false";

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize is missing on older platforms, so the NoSuchMethodError branch falls
		// back to getWidth and getHeight.
		try {
			display.getSize(size);
		} catch (java.lang.NoSuchMethodError ignore) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		screenwidth = size.x;

		System.gc();

		user = CrumbsSession.getUser();

		// getExtras is dereferenced directly, so the intent must carry extras.
		action = getIntent().getExtras().getInt("action");
		// To get the args from intents

		CRUMB_ID = getIntent().getExtras().getString("CRUMB_ID");

		// A CRUMB_ID extra takes priority over fromWhere, so a draft opened by id skips the share
		// and image paths.
		if (CRUMB_ID != null) {
			getData();
		// Without CRUMB_ID, "fromWhere" must be present because equals is called on it. Both
		// getData paths need CRUMB_ID to parse as an int. A share ("instagram") passes
		// "imageFilePath" and "caption"; the other path needs a "bundle" extra holding "filepath".
		} else if (getIntent().getExtras().getString("fromWhere").equals("drafts")) {
			getData();
		} else if (getIntent().getExtras().getString("fromWhere").equals("instagram")) {
			getDataFromShare();
		} else {
			getDataFromImage();

		}
		startService(new Intent(CreateCrumb.this, LocationService.class));

		// Replaces the action bar title and home icon with a custom view whose header reads New
		// Crumb.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_title, null);
		TextView title = (TextView) v.findViewById(R.id.actionbarHeader);
		title.setText("New Crumb");
		getSupportActionBar().setCustomView(v);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id 1 added here is the case that onOptionsItemSelected switches on.
		menu.add(1, 1, Menu.NONE, "Preview")
				.setIcon(R.drawable.ic_action_send)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			crumbText = text.getText().toString();
			crumbLocation = locationText.getText().toString();

			// crumb.text must be set before addData runs, because addData reads it into the draft
			// row.
			crumb.text = text.getText().toString();

			// for share of crumb id
			CRUMB_ID = addData(CRUMB_ID);
			// Stores the draft id under CRUMB_ID in the CRUMBS preferences; onClick_createCrumb
			// then clears the separate crID key.
			shareCrumbId(CRUMB_ID);

			// Posting needs the CRUMB_ID that addData just assigned, because it parses that id as
			// an int.
			onClick_createCrumb(crumb);

			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reverse-geocodes Place.place to a single result, returns its feature name and also writes
	 * that name to Place.place.name. It returns null when the geocoder finds nothing or throws
	 * IOException. The coordinates are strings parsed with Double.valueOf, so a null or malformed
	 * value throws before the lookup.
	 */
	public String getAddress() {
		Geocoder gcd = new Geocoder(this, Locale.getDefault());
		try {

			addresses = gcd.getFromLocation(Double.valueOf(Place.place.latitude)
					.doubleValue(), Double.valueOf(Place.place.longitude)
					.doubleValue(), 1);

			if (addresses != null && addresses.size() > 0) {

				// Clearing first keeps index 0 as this lookup's feature name and index 1 as its
				// locality.
				address.clear();
				address.add(addresses.get(0).getFeatureName());
				address.add(addresses.get(0).getLocality());

				Place.place.name = address.get(0).toString();

			
				return address.get(0).toString();
			}

		} catch (IOException e) {
			BugSenseHandler.sendExceptionMessage("Crumb Compose",
					"Get location", e);
		}

		return null;

	}
	
	/**
	 * Runs a FourSquareLocation geo search around Place.place and returns the place it sets. The
	 * returned place must be non-null, because its name is read for logging.
	 */
	public Place getAddressFromFourSquare(){
		FourSquareLocation fsqLocation=new FourSquareLocation();
		
		fsqLocation.doGeoSearch(null,Double.valueOf(Place.place.latitude),Double.valueOf(Place.place.longitude),1);
		
		Place currPlace=fsqLocation.place;
		
		Log.d("place",currPlace.name);
		
		
		
		return currPlace;
		
	}

	/**
	 * With GPS off, it asks whether to open location settings. Otherwise it opens the
	 * FourSquareLocation picker with request code 3, passing the current coordinates and markerSet
	 * in a bundle.
	 */
	public void onClick_setLocation(View v) {

		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		} else {

			Intent locationIntent = new Intent(CreateCrumb.this,
					FourSquareLocation.class);

			Bundle bundle = new Bundle();
			Log.d("fkat", String.valueOf(longitude));
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			bundle.putBoolean("markerSet", markerSet);
			locationIntent.putExtra("bundle", bundle);

			startActivityForResult(locationIntent, 3);

		}
	}

	/**
	 * Yes opens the system location settings with request code 4, and onActivityResult turns that
	 * return into opening the picker. No opens the picker at once without markerSet. The dialog is
	 * kept in alert so that a place result can dismiss it.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				"Do you want to enable GPS for better location search?")
				.setCancelable(true)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								final Intent gpsIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(gpsIntent, 4);
							}

						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {

						dialog.cancel();
						Intent locationIntent = new Intent(CreateCrumb.this,
								FourSquareLocation.class);
						Bundle bundle = new Bundle();
						bundle.putDouble("longitude", longitude);
						bundle.putDouble("latitude", latitude);
						locationIntent.putExtra("bundle", bundle);
						startActivityForResult(locationIntent, 3);
					}
				});
		alert = builder.create();
		alert.show();

	}

	/**
	 * Branches on resultCode, not requestCode, so the returning screen decides the branch. The
	 * values 1–3 do not clash with RESULT_OK (-1) or RESULT_CANCELED (0). The location settings
	 * screen returns no code of its own, so its return is told by request code 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {

			// Result code 1 carries Twitter tokens in the nested bundle, and the secret is read
			// from the key oauth_token_string.
			Bundle bundle = data.getExtras().getBundle("bundle");
			String social_oauth_token = bundle.getString("oauth_token");
			String social_oauth_token_secret = bundle
					.getString("oauth_token_string");

			User user = new User();

			// On success, the session user is marked as Twitter-authorised and this crumb is set
			// to share on Twitter.
			user.checkTwitterRegisteration(social_oauth_token,
					social_oauth_token_secret, this, new CrumbsResponse() {
						public void onSuccess(String response) {
							Log.d("user exists response", response);
							CrumbsSession.getUser().twitter_auth = true;
							crumb.share_twitter = "true";

						}

						public void onFailure(int statusCode, String response) {
							Log.d("fail response", String.valueOf(response));
						}
					});

		}
		if (resultCode == 2) {

				// Result code 2 returns a new image path, which replaces the picture on screen.
				imgfilepath = data.getExtras().getBundle("bundle").getString("filepath");
				setImage();
		
		}

		if (resultCode == 3) {

			if (alert != null) {
				alert.dismiss();
			}

			// Result code 3 copies the coordinates, venue and name from the shared
			// CrumbsSession.placeSelected, then clears that slot.
			longitude = Double.valueOf(CrumbsSession.placeSelected.longitude);
			latitude = Double.valueOf(CrumbsSession.placeSelected.latitude);

			venueId = CrumbsSession.placeSelected.venueId;
			locationSet = true;

			locationText.setText(CrumbsSession.placeSelected.name);

			CrumbsSession.placeSelected = null;

		}

		// Request code 4 means the user came back from location settings. The picker then opens
		// without a coordinates bundle.
		if (requestCode == 4) {

			Intent locationIntent = new Intent(CreateCrumb.this,
					FourSquareLocation.class);

			Log.d("fka1t", String.valueOf(longitude));
			startActivityForResult(locationIntent, 3);

		}

	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns the bytes; a null bitmap gives null.
	 */
	public byte[] crumbImage(Bitmap bitMap) {
		byte[] byteArray = null;
		ByteArrayOutputStream byeArrayOutputStream = new ByteArrayOutputStream();
		if (bitMap != null) {
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100,
					byeArrayOutputStream);
			byteArray = byeArrayOutputStream.toByteArray();
		}

		return byteArray;
	}

	/**
	 * Opens the local store. When CRUMB_ID is null, it inserts a draft and returns the generated
	 * id as a string; otherwise it updates that row and returns the id unchanged. Only new drafts
	 * add their place to the session's recent addresses. The parameter shadows the field, so the
	 * caller must assign the returned value.
	 */
	public String addData(String CRUMB_ID) {

		dataSource = new CommentsDataSource(this);
		dataSource.open();

		String text = crumb.text;

		if (CRUMB_ID == null) {
			// The new row's id comes from this returned Crumb, a local that shadows the field.
			Crumb crumb = dataSource.createCrumb(null, text, imgfilepath,
					longitude, latitude, locationText.getText().toString(),
					venueId);
			CRUMB_ID = String.valueOf(crumb.getId());
			//setAddress array for recent location
			CrumbsSession.setAddressArray(locationText.getText().toString(),latitude, longitude);
		} else {

			dataSource.updateCrumb(null, text, imgfilepath, longitude,
					latitude, locationText.getText().toString(), venueId,
					CRUMB_ID);
		}

		dataSource.close();
		return CRUMB_ID;

	}

	/**
	 * Loads the draft whose id is CRUMB_ID into the views and fields, so CRUMB_ID must parse as an
	 * int. It marks the location and the marker as set, so the receiver keeps the draft's place
	 * unless the label is a single space.
	 */
	public void getData() {
		dataSource = new CommentsDataSource(this);
		dataSource.open();

		int id = Integer.parseInt(CRUMB_ID);
		Crumb crumb = dataSource.getCrumb(id);

		crumb.text = crumb.getCrumbInfo();
		text.setText(crumb.text);

		imgfilepath = crumb.getImageBlob();
		// Decodes with the 200 by 200 target size given to BitMapUtility, the same size that
		// loadImage uses.
		bitMap = BitMapUtility.decodeSampledBitmapFromFile(imgfilepath, 200,
				200);
		crumbImage.setImageBitmap(bitMap);

		latitude = crumb.getLatitude();
		longitude = crumb.getLongitude();
		locText = crumb.getLocation();
		locationText.setText(locText);
		venueId = crumb.getVenueId();
		locationSet = true;
		markerSet = true;
		dataSource.close();

	}

	/**
	 * Reads the picture path and caption from the share extras, then shows the picture.
	 */
	public void getDataFromShare() {
		imgfilepath = getIntent().getExtras().getString("imageFilePath");
		text.setText(getIntent().getExtras().getString("caption"));
		setImage();
	}

	/**
	 * Leaving takes two back presses within 4 seconds. Example: a press at 10000 ms warns and
	 * records 10000. A press at 12000 finds 10000 not below 8000 and exits, while a press at 15000
	 * finds 10000 below 11000 and warns again.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {

		if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
			toast = Toast.makeText(CreateCrumb.this, "Press back again to discard",
					Toast.LENGTH_SHORT);
			toast.show();
			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			if (toast != null) {
				// Cancels the warning toast so it does not stay on screen after this screen
				// closes.
				toast.cancel();
			}
			super.onBackPressed();
		}

	}

	@Override
	public void onDestroy() {

		// Exceptions from the superclass teardown are logged instead of propagating.
		try {

			super.onDestroy();

		} catch (Exception error) {
			Log.e("Gayab", "onDestroy: " + error.toString());
		}

	}

	/**
	 * The old bitmap is cleared and recycled before the new path is decoded, so two bitmaps are
	 * never held at once.
	 */
	public void setImage() {

		unloadImage();

		loadImage();
	}
	
	

	public void loadImage() {
		selectedCrumbImage = BitMapUtility.decodeSampledBitmapFromFile(imgfilepath,
				200, 200);
		crumbImage.setImageBitmap(selectedCrumbImage);

	}

	public void unloadImage() {

		if (crumbImage != null) {
			// The view drops the bitmap before it is recycled, so it never draws a recycled
			// bitmap.
			crumbImage.setImageBitmap(null);

		}

		if (selectedCrumbImage != null) {
			selectedCrumbImage.recycle();

		}
		selectedCrumbImage = null;

	}

	/**
	 * Uses each connectivity change as a cue to fill the location label and coordinates from
	 * Place.place when no place is set yet or the label is a single space.
	 */
	public class newMessage extends BroadcastReceiver {

		public static final String TEST = "de.speech.TEST_INTENT";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("intent recieved", "received");
			
				if (Place.place.latitude != null && (!locationSet || locationText.getText().toString().equals(" "))
						&& locationText != null) {
					
					// A null from getAddress leaves the label empty, while locationSet still
					// becomes true.
					locationText.setText(getAddress());

					latitude = Double.valueOf(Place.place.latitude);
					longitude = Double.valueOf(Place.place.longitude);
					locationSet = true;
				}
		
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver that onResume registered.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReceiver = new newMessage();
		// The receiver fires on the platform's connectivity-change broadcast.
		registerReceiver(mReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Reads the path from the "filepath" key of the nested "bundle" extra, then shows the picture.
	 */
	public void getDataFromImage() {
		imgfilepath = getIntent().getExtras().getBundle("bundle")
				.getString("filepath");

		setImage();

	}

	/**
	 * Runs getAddressFromFourSquare in doInBackground and stores the result in its place field.
	 */
	private class LocationAsyncTask extends AsyncTask<Void, Place, Void> {
		
		Place place;
		
		LocationAsyncTask(Location location) {
			this._location = location;
			
		}
		
		public LocationAsyncTask(){
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			   place=getAddressFromFourSquare();

			return null;
		}

		private Location _location;
		

		@Override
		protected void onProgressUpdate(Place... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

	}
	
	/**
	 * Records the draft as the one being sent in CrumbsSession, clears the crID preference and
	 * shows a sending notification. It then decodes the full picture, JPEG-encodes it and hands it
	 * to crumb.postCrumb. HomeActivity opens afterwards, even when posting throws, because the
	 * catch only reports the error.
	 */
	public void onClick_createCrumb(Crumb crumb) {

		crumb.draft_id = Integer.parseInt(CRUMB_ID);

		SharedPreferences prefs = this.getSharedPreferences("CRUMBS",
				Context.MODE_PRIVATE);

		CrumbsSession.setDraftId(Integer.parseInt(CRUMB_ID));
		CrumbsSession.setCrumbId("");
		CrumbsSession.pushActivity(this);
		CrumbsSession.marker = false;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("crID", "");
		edit.commit();
		postNotification();

		try {
			System.gc();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the decoded pixels under memory pressure.
			options.inPurgeable = true;

			selectedCrumbImage = BitmapFactory.decodeFile(imgfilepath,
					options);

			byteArray = crumbImage(selectedCrumbImage);
			// The bitmap is recycled once its bytes exist, and both callbacks drop the byte array.
			selectedCrumbImage.recycle();
			crumb.postCrumb(crumb, longitude, latitude, locationText.getText()
					.toString(), venueId, byteArray, CRUMB_ID,
					new CrumbsResponse() {
						public void onSuccess(JSONObject response) {

							byteArray = null;
						}

						public void onFailure(int statusCode, String response) {

							byteArray = null;
						}

					});

		} catch (Exception e) {

			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("New Crumb",
					"Posting Crumb", e);
		}
		Intent homeActivity = new Intent(CreateCrumb.this, HomeActivity.class);
		homeActivity.putExtra("userID", CrumbsSession.getUserID());
		// SINGLE_TOP reuses HomeActivity when it is already on top instead of stacking another
		// copy.
		homeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(homeActivity);

	}

	public void setData() {

	}

	/**
	 * Writes the id to the CRUMBS preferences with commit, which saves synchronously.
	 */
	public void shareCrumbId(String CRUMB_ID) {

		SharedPreferences prefs = this.getSharedPreferences("CRUMBS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("CRUMB_ID", CRUMB_ID);
		edit.commit();

	}

	/**
	 * Shows an auto-cancelling notification whose tap opens HomeActivity with the USER_ID from
	 * preferences. The notification id is the fixed resource id R.string.hello, so each post
	 * replaces the previous notification.
	 */
	public void postNotification() {

		int NOTIFICATION = R.string.hello;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.ic_crumbs_logo, "Sending Crumb ...",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(this, HomeActivity.class);
		String prefLoggedUserID = getSharedPreferences("CRUMBS",
				Context.MODE_PRIVATE).getString("USER_ID", "");
		intent.putExtra("userID", prefLoggedUserID);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, "Crumb", "Posting...",
				pendingIntent);
		// On this new Notification, the count goes from 0 to 1.
		notification.number++;
		notificationManager.notify(NOTIFICATION, notification);

	}

	// twitter
	public void onClick_tweetCrumb(View v) {

		if ((CrumbsSession.getUser().twitter_auth)) {

			if (crumb.share_twitter.equals("false")) {

				crumb.share_twitter = "true";

				tweetCrumb.setImageResource(R.drawable.ic_tweet_on);

			} else {
				crumb.share_twitter = "false";
				tweetCrumb.setImageResource(R.drawable.ic_tweet_off);

			}

		} else {

			Intent i = new Intent(getApplicationContext(),
					PrepareRequestTokenActivity.class);
			i.putExtra("actionCall", "addtwitteruser");
			startActivity(i);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is paired, starting in onStart and stopping in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
