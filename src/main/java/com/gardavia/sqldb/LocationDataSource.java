/*
 * Stores and reads rows of the locations table in MySQLiteHelper's database, mapping each row to a
 * LocationDb with id, longitude, latitude and address. open() must be called before any query or
 * write, and close() shuts the helper. cursorToLocation reads by column position, so allColumns
 * fixes the order that every read depends on.
 */
package com.gardavia.sqldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gardavia.provider.LocationDb;

import java.util.ArrayList;

public class LocationDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Index order used by cursorToLocation: 0 _id, 1 longitude, 2 latitude, 3 address.
	 */
	private String[] allColumns = { MySQLiteHelper.LOCATION_ID,
			MySQLiteHelper.LOCATION_LON, MySQLiteHelper.LOCATION_LAT,
			MySQLiteHelper.LOCATION_ADD };

	public LocationDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// function creates a new location row using the content values
	// and returns the inserted row read back through cursorToLocation()
	public LocationDb createLocation(double longitude, double latitude,
			String location) {
		ContentValues values = new ContentValues();

		values.put(MySQLiteHelper.LOCATION_LON, longitude);
		values.put(MySQLiteHelper.LOCATION_LAT, latitude);
		values.put(MySQLiteHelper.LOCATION_ADD, location);

		// The generated _id returned here is used to query the new row back, so the returned
		// LocationDb carries its key.
		long insertId = database.insert(MySQLiteHelper.TABLE_LOCATION,
				null, values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_LOCATION,
				allColumns, MySQLiteHelper.LOCATION_ID + " = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		LocationDb newLocation = cursorToLocation(cursor);
		cursor.close();
		return newLocation;
	}

	public void deleteLocation(LocationDb locationDb) {
		// Only the id of the passed object is used; its other fields play no part in the delete.
		long id = locationDb.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete(MySQLiteHelper.TABLE_LOCATION,
				MySQLiteHelper.LOCATION_ID + " = " + id, null);
	}

	// function queries all rows from locations table setting the cursor
	// to all columns and iterates through result set adding each location to
	// list and returning it
	public ArrayList<LocationDb> getAllLocations() {
		ArrayList<LocationDb> locations = new ArrayList<LocationDb>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_LOCATION,
				allColumns, null, null, null, null, null, null);
		cursor.moveToFirst();
		// An empty table leaves the cursor after last at once, which gives an empty list.
		while (!cursor.isAfterLast()) {
			LocationDb location = cursorToLocation(cursor);
			locations.add(location);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return locations;
	}

	/**
	 * Returns null when no row matches the given _id.
	 */
	public LocationDb getLocation(int id) {
		LocationDb location = null;

		Cursor cursor = database.query(MySQLiteHelper.TABLE_LOCATION,
				allColumns, "_id=" + id, null, null, null, null);
		cursor.moveToFirst();
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			location = cursorToLocation(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return location;
	}

	/**
	 * Longitude and latitude sit in text columns, so getDouble converts the stored text back to
	 * numbers.
	 */
	private LocationDb cursorToLocation(Cursor cursor) {
		LocationDb location = new LocationDb();
		location.setId(cursor.getInt(0));
		location.setLongitude(cursor.getDouble(1));
		location.setLatitude(cursor.getDouble(2));
		location.setAddress(cursor.getString(3));
		return location;
	}

	public void delete_byID(int cID) {
		database.delete(MySQLiteHelper.TABLE_LOCATION,
				MySQLiteHelper.LOCATION_ID + "=" + cID, null);

	}
}
