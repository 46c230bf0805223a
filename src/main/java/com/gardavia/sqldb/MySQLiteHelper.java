/*
 * Defines the schema of one SQLite database file with four tables: crumbs, oauth, locations and
 * categories. The public constants give table and column names to the data source classes, which
 * build their queries from them. onCreate runs the four create statements on first open. Any
 * version change drops all four tables and rebuilds them empty.
 */
package com.gardavia.sqldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper{

	 public static final String TABLE_CRUMBS = "crumbs";
	 public static final String CRUMB_ID = "_id";
	 public static final String COLUMN_CRUMB_ID = "crumbID";
	 public static final String COLUMN_INFO = "crumbinfo";
	 public static final String COLUMN_BLOB = "imagepath";
	 public static final String COLUMN_LATITUDE="latitude";
	 public static final String COLUMN_LONGITUDE="longitude";
	 public static final String COLUMN_LOCATION="location";
	 public static final String COLUMN_VENUE_ID="venueId";
	 public static final String COLUMN_CATEGORY_NAME="categoryName";
	 public static final String TABLE_OAUTH="oauth";
	 public static final String OAUTH_ID="_id";
	 public static final String COLUMN_OAUTH_TOKEN="oauthToken";
	 public static final String COLUMN_OAUTH_TOKEN_STRING="oauthTokenString";
	 public static final String COLUMN_USER_ID="userId";
	 public static final String COLUMN_LOGGED="logged";
	 public static final String COLUMN_DEMO="DEMO";
	 public static final String COLUMN_TIME="time";
	 public static final String COLUMN_CONTACT_FLAG="contactFlag";
	 public static final String TABLE_LOCATION="locations";
	 public static final String LOCATION_ID="_id";
	 public static final String LOCATION_LON="longitude";
	 public static final String LOCATION_LAT="latitude";
	 public static final String LOCATION_ADD="locationAdd";


	// database name an version
	private static final String DATABASE_NAME = "crumbst13.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Besides the named columns, the crumbs table has a column called crumb that no constant
	 * names. Latitude and longitude are declared text even though callers store doubles, and
	 * SQLite's text affinity keeps those values as text.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_CRUMBS + " (" + CRUMB_ID
			+ " integer primary key autoincrement, " + COLUMN_CRUMB_ID + " text, " +COLUMN_BLOB+" text, crumb text, "
			+ COLUMN_INFO+" text, " + COLUMN_LATITUDE+" text, " + COLUMN_LONGITUDE+" text, "+ COLUMN_LOCATION+" text, "
		    +COLUMN_VENUE_ID+" text"+");";
	/**
	 * time and contactFlag are integer columns; the rest are text.
	 */
	private static final String OAUTH_CREATE = "create table " + TABLE_OAUTH + " (" + OAUTH_ID
			+ " integer primary key autoincrement, " + COLUMN_OAUTH_TOKEN + " text, "+COLUMN_OAUTH_TOKEN_STRING+" text,"
			+  COLUMN_USER_ID + " text," + COLUMN_LOGGED + " text,"+ COLUMN_DEMO + " text," + COLUMN_TIME + " integer," + COLUMN_CONTACT_FLAG + " integer" + ");";
	
	/**
	 * The column order here differs from the insert order in LocationDataSource. This does not
	 * matter, because inserts and queries name their columns.
	 */
	private static final String LOCATION_CREATE = "create table " + TABLE_LOCATION + " (" + LOCATION_ID
			+ " integer primary key autoincrement, "  + LOCATION_LON + " text, " + LOCATION_LAT + " text,"+ LOCATION_ADD + " text" + ");"; 

	public static final String TABLE_CATEGORY = "categories";
	public static final String CATEGORY_ID="_id";
	public static final String CATEGORY_CODE="code";
	public static final String CATEGORY_NAME="name";
	private static final String CATEGORY_CREATE = "create table " + TABLE_CATEGORY + " (" + CATEGORY_ID
			+ " integer primary key autoincrement," + CATEGORY_CODE + " text, "+CATEGORY_NAME+" text"+");";

	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not exist yet. The four tables have no foreign
		// keys, so their creation order does not matter.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(OAUTH_CREATE);
		database.execSQL(LOCATION_CREATE);
		database.execSQL(CATEGORY_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row in all four tables is lost here, whatever the old and new version
		// numbers are.
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CRUMBS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OAUTH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		onCreate(db);
	}

}
