/*
 * Groups one venue's name, icon, id, coordinates and Location in public fields, plus one shared
 * static instance.
 */
package com.gardavia.provider;

import android.location.Location;

/**
 * @file Place Class
 * @brief use for grouping data of venues
 */
public class Place {
	public String name, vicnity, icon, venueId,longitude,latitude;
	public Location location;
	
	// static instance
	public static Place place = new Place();
}
