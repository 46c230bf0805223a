// Stand-in for the Google Maps v1 add-on (not served): the activity base class a MapView lives in; only the members the app uses.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
