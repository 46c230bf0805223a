/*
 * Keeps crumb payload strings in a single-column table in its own database, a file separate from
 * MySQLiteHelper's. addCrumbs appends one row per call, and getJsonCrumbs reads the rows back into
 * one CrumbsDBModel. Each call opens the database itself and closes it before returning.
 */
package com.gardavia.sqldb;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardavia.provider.CrumbsSession;

// it handles all database operation to store json crumbs and retriev it

public class CrumbsDataHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "crumbsManager";

	private static final String TABLE_CRUMBS = "jsonCrumbs";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "crumbs";
	final Activity _activity = CrumbsSession.getMainActivity();

	public CrumbsDataHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_JSON_CRUMBS_TABLE = "CREATE TABLE " + TABLE_CRUMBS + "("
				+ KEY_NAME + " TEXT )";

		db.execSQL(CREATE_JSON_CRUMBS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, losing every stored payload, then recreates it
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CRUMBS);

		onCreate(db);
	}

	public void addCrumbs(CrumbsDBModel crumbs) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, crumbs.getCrumbData());

		db.insert(TABLE_CRUMBS, null, values);
		db.close();
	}

	public CrumbsDBModel getJsonCrumbs() {
		String selectQuery = "SELECT  * FROM " + TABLE_CRUMBS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		CrumbsDBModel crumb = new CrumbsDBModel();
		// Each row overwrites the data set by the previous one, so the result holds the last row
		// the cursor returns. On an empty table its data stays null.
		if (cursor.moveToFirst()) {
			do {
				crumb.setCrumbData(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return crumb;
	}

}
