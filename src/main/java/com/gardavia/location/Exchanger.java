/*
 * Holds a single MapView in a public static field that other classes can set and read.
 */
package com.gardavia.location;

import com.google.android.maps.MapView;

public class Exchanger {
	public static MapView mMapView;
}
