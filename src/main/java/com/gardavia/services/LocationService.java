/*
 * A started, not bound, service that writes the newest location into the shared Place.place as
 * strings. onCreate takes every provider enabled at that moment, applies its last known fix at
 * once and subscribes to it. The listener callback does the writing, and onDestroy unsubscribes.
 */
package com.gardavia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.gardavia.provider.Place;

/**
 * Keeps Place.place at the device's location: the last known fix first, then every update of
 * the enabled providers, as strings. The updates stop when the service is destroyed.
 */
public class LocationService extends Service implements LocationListener {

	LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled at creation are subscribed.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null)
				onLocationChanged(last);
			// Zero minimum time and distance: every update is delivered.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored as text, so 45.5 becomes "45.5".
		Place.place.latitude = String.valueOf(location.getLatitude());
		Place.place.longitude = String.valueOf(location.getLongitude());
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
