/*
 * Reads and writes rows of the crumbs table created by MySQLiteHelper, mapping each row to a
 * Crumb. open() must run before any other call, because every method uses the database it stores,
 * and close() releases it through the helper. Inserts and reads share allColumns, and
 * cursorToCrumb reads columns by position in that array, so the two must stay in the same order.
 */
package com.gardavia.sqldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardavia.provider.Crumb;

import java.util.ArrayList;

/* Database class used to run CRUD operations on the crumbs table */

public class CommentsDataSource {
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Each instance builds its own helper, and the other data sources open their own helpers over
	 * the same database file.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToCrumb reads index 0 as _id, 4 as latitude and 7 as venueId.
	 */
	private String[] allColumns = { MySQLiteHelper.CRUMB_ID,
			MySQLiteHelper.COLUMN_CRUMB_ID, MySQLiteHelper.COLUMN_INFO,
			MySQLiteHelper.COLUMN_BLOB, 
			MySQLiteHelper.COLUMN_LATITUDE,
			MySQLiteHelper.COLUMN_LONGITUDE,MySQLiteHelper.COLUMN_LOCATION,
			MySQLiteHelper.COLUMN_VENUE_ID };

	public CommentsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// function creates a new crumb row using the content values
	// and returns the inserted row read back through cursorToCrumb()
	public Crumb createCrumb(String crumbID,String crumbinfo, String imagepath,
			double longitude,double latitude,String location,String venueId) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_CRUMB_ID, crumbID);
		values.put(MySQLiteHelper.COLUMN_INFO, crumbinfo);
		values.put(MySQLiteHelper.COLUMN_BLOB, imagepath);
		values.put(MySQLiteHelper.COLUMN_LATITUDE, latitude);
		values.put(MySQLiteHelper.COLUMN_LONGITUDE, longitude);
		values.put(MySQLiteHelper.COLUMN_LOCATION, location);
		values.put(MySQLiteHelper.COLUMN_VENUE_ID, venueId);
		// insert returns the new _id, or -1 on error. The query below reads the row back by that
		// id, so the returned Crumb carries the generated key.
		long insertId = database.insert(MySQLiteHelper.TABLE_CRUMBS, null,
				values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_CRUMBS, allColumns,
				MySQLiteHelper.CRUMB_ID + " = " + insertId, null, null, null,
				null);
		cursor.moveToFirst();
		Crumb newCrumb = cursorToCrumb(cursor);
		cursor.close();
		return newCrumb;
	}
	public int updateCrumb(String crumbID,String crumbinfo, String imagepath,
			double longitude,double latitude,String location,String venueId,String CRUMB_ID) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_CRUMB_ID, crumbID);
		values.put(MySQLiteHelper.COLUMN_INFO, crumbinfo);
		values.put(MySQLiteHelper.COLUMN_BLOB, imagepath);
		values.put(MySQLiteHelper.COLUMN_LATITUDE, latitude);
		values.put(MySQLiteHelper.COLUMN_LONGITUDE, longitude);
		values.put(MySQLiteHelper.COLUMN_LOCATION, location);
		values.put(MySQLiteHelper.COLUMN_VENUE_ID, venueId);
		// The row is chosen by its _id, which is passed as CRUMB_ID. crumbID is only a value
		// written to the crumbID column. The result is the count of rows changed, which is 0 when
		// no _id matches.
		int updateId = database.update(MySQLiteHelper.TABLE_CRUMBS, values, "_id = ?", new String[]{CRUMB_ID});		
		return updateId;
	}

	/**
	 * Deletes by _id. An id with no row deletes nothing and raises no error.
	 */
	public void deleteCrumb(int id) {
		System.out.println("Comment deleted with id: " + id);
		database.delete(MySQLiteHelper.TABLE_CRUMBS, MySQLiteHelper.CRUMB_ID
				+ " = " + id, null);
	}

	// function queries all the drafts from crumbs table setting the cursor
	// to all columns and iterates through result set adding each crumb to
	// list and returning it
	public ArrayList<Crumb> getAllCrumbs() {
		ArrayList<Crumb> drafts = new ArrayList<Crumb>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_CRUMBS, allColumns,
				null, null, null, null, null, null);
		cursor.moveToFirst();
		// On an empty table moveToFirst fails and the cursor is already after last, so the loop is
		// skipped and an empty list is returned.
		while (!cursor.isAfterLast()) {
			Crumb draft = cursorToCrumb(cursor);
			drafts.add(draft);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return drafts;
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public Crumb getCrumb(int id) {
		Crumb draft=null;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_CRUMBS, allColumns,
				"_id=" + id, null, null, null, null);
		cursor.moveToFirst();
		if(cursor.moveToFirst()){
			draft = cursorToCrumb(cursor);
			cursor.moveToNext();
			Log.d("draft", "draft");
		}
		cursor.close();
		
		return draft;
	}

	/**
	 * Latitude and longitude are stored in text columns, so SQLite keeps the doubles as text and
	 * getDouble converts them back.
	 */
	private Crumb cursorToCrumb(Cursor cursor) {
		Crumb draft = new Crumb();
		draft.setId(cursor.getInt(0));
		draft.setCrumbId(cursor.getString(1));
		draft.setCrumbInfo(cursor.getString(2));
		draft.setImageBlob(cursor.getString(3));
		draft.setLatitude(cursor.getDouble(4));
		draft.setLongitude(cursor.getDouble(5));
		draft.setLocation(cursor.getString(6));
		draft.setVenueId(cursor.getString(7));
		return draft;
	}

	/**
	 * Same delete as deleteCrumb, without the log line.
	 */
	public void delete_byID(int cID) {
		database.delete(MySQLiteHelper.TABLE_CRUMBS, MySQLiteHelper.CRUMB_ID
				+ "=" + cID, null);

	}
}
