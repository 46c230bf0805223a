/*
 * Stores and lists rows of the oauth table in MySQLiteHelper's database as OAuthModel objects.
 * open() must run first to set the database that every other method uses. New rows are inserted
 * and read straight back by their generated _id. cursorToOAuth copies columns by position, using
 * indices 0 to 4 of allColumns.
 */
package com.gardavia.sqldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OAuthDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToOAuth relies on this order: 0 _id, 1 token, 2 token string, 3 userId, 4 logged.
	 */
	private String[] allColumns = { MySQLiteHelper.OAUTH_ID, MySQLiteHelper.COLUMN_OAUTH_TOKEN,MySQLiteHelper.COLUMN_OAUTH_TOKEN_STRING,
			MySQLiteHelper.COLUMN_USER_ID, MySQLiteHelper.COLUMN_LOGGED,MySQLiteHelper.COLUMN_DEMO,
			MySQLiteHelper.COLUMN_TIME,MySQLiteHelper.COLUMN_CONTACT_FLAG};

	public OAuthDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// function creates a new oauth row using the content values
	// and returns the inserted row read back through cursorToOAuth()
	public OAuthModel createOAuth(String oauthToken,String oauthTokenString,
			String userId, String logged,String DEMO,long time,Boolean contactFlag) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_OAUTH_TOKEN, oauthToken);
		values.put(MySQLiteHelper.COLUMN_OAUTH_TOKEN_STRING, oauthTokenString);
		values.put(MySQLiteHelper.COLUMN_USER_ID, userId);
		values.put(MySQLiteHelper.COLUMN_LOGGED,logged);
		values.put(MySQLiteHelper.COLUMN_DEMO,DEMO);
		values.put(MySQLiteHelper.COLUMN_TIME,time);
		// A Boolean is bound as 1 or 0 in the integer column, and a null contactFlag stores NULL.
		values.put(MySQLiteHelper.COLUMN_CONTACT_FLAG,contactFlag);
		// The new _id returned by insert drives the read-back query below.
		long insertId = database.insert(MySQLiteHelper.TABLE_OAUTH, null,
				values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_OAUTH, allColumns,
				MySQLiteHelper.OAUTH_ID + " = " + insertId, null, null, null,
				null);
		cursor.moveToFirst();
		OAuthModel oAuthMod = cursorToOAuth(cursor);
		cursor.close();
		return oAuthMod;
	}

	public void deleteOAuth(OAuthModel oAuthMod) {
		// Deletes by the model's id alone; a missing id removes nothing.
		long id = oAuthMod.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete(MySQLiteHelper.TABLE_OAUTH, MySQLiteHelper.OAUTH_ID
				+ " = " + id, null);
	}

	// function queries all rows from oauth table setting the cursor
	// to all columns and iterates through result set adding each row to
	// list and returning it
	public List<OAuthModel> getAllOAuthMods() {
		List<OAuthModel> oAuthMods = new ArrayList<OAuthModel>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_OAUTH, allColumns,
				null, null, null, null, null);
		cursor.moveToFirst();
		// On an empty table the loop never runs and an empty list comes back.
		while (!cursor.isAfterLast()) {
			OAuthModel oAuthMod = cursorToOAuth(cursor);
			oAuthMods.add(oAuthMod);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return oAuthMods;
	}

	private OAuthModel cursorToOAuth(Cursor cursor) {
		OAuthModel oAuthMod = new OAuthModel();
		// getLong keeps the full 64-bit row id, unlike the getInt used by the other data sources.
		oAuthMod.setId(cursor.getLong(0));
		oAuthMod.setContactFlag();
		oAuthMod.setOauthToken(cursor.getString(1));
		oAuthMod.setOauthTokenString(cursor.getString(2));
		oAuthMod.setTime();
		oAuthMod.setUserId(cursor.getString(3));
		oAuthMod.setLogged(cursor.getString(4));
		return oAuthMod;
	}
}
