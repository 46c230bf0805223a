/*
 * A plain holder for one saved location. Its two helpers each open a LocationDataSource, either
 * read all stored locations or add one, and close it again.
 */
package com.gardavia.provider;

import android.content.Context;

import com.gardavia.sqldb.LocationDataSource;

import java.util.ArrayList;

/**
 * One stored place of the locations table: its row id, coordinates and address.
 */
public class LocationDb {

	private long id;
	private double longitude, latitude;
	private String address;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Uses none of this object's fields; each call opens and closes its own data source.
	 */
	public ArrayList<LocationDb> getData(Context context) {
		LocationDataSource dataSource = new LocationDataSource(context);
		dataSource.open();
		ArrayList<LocationDb> locations = dataSource.getAllLocations();
		dataSource.close();
		return locations;
	}

	/**
	 * Longitude comes before latitude here and in the call below; swapping the arguments would
	 * store the two the wrong way round.
	 */
	public void addData(Context context, Double longitude, Double latitude, String address) {
		LocationDataSource dataSource = new LocationDataSource(context);
		dataSource.open();
		dataSource.createLocation(longitude, latitude, address);
		dataSource.close();
	}
}
