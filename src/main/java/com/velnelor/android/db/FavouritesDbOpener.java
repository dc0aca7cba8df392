/*
 * Opens the database named by Constants.dbName at schema version 1. When the file does not yet
 * exist, SQLiteOpenHelper calls onCreate, which makes two tables. The favourites table has event,
 * venue and performance columns, all stored as text. The BookedEvents table has event name, date
 * and venue name.
 */
package com.velnelor.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnelor.android.Constants;

public class FavouritesDbOpener extends SQLiteOpenHelper {
	public static final String BOOKED_TABLE_NAME = "BookedEvents";
	public static final String FAV_TABLE_NAME = "favourites";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade on an existing database instead
	 * of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String FAV_TABLE_CREATE =
		"CREATE TABLE " + FAV_TABLE_NAME + " (" +
		"event_id TEXT, " +
		"event_name TEXT, " +
		"event_dates TEXT, " +
		"event_category TEXT, " +
		"event_image_url TEXT, " +
		"venue_id TEXT, " +
		"venue_name TEXT, " +
		"venue_city TEXT, " +
		"venue_gps TEXT, " +
		"performance_id TEXT, " +
		"performance_date_time TEXT )";

	private static final String BOOK_TABLE_CREATE =
			"CREATE TABLE " + BOOKED_TABLE_NAME + " (" +
			"event_name TEXT, " +
			"event_date TEXT, " +
			"venue_name TEXT )";

	public FavouritesDbOpener(Context context) {
		super(context, Constants.dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FAV_TABLE_CREATE);
		db.execSQL(BOOK_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
