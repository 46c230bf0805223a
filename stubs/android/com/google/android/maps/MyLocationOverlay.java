// Stand-in for the Google Maps v1 add-on (not served): the own-location overlay, which shows nothing here;
// only the members the app calls.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}
}
