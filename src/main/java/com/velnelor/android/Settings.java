/*
 * Wraps one SharedPreferences file. getSettings hands out a new wrapper on each call, and every
 * getter and setter goes straight to the stored preferences, so wrappers made at different times
 * see the same values.
 */
package com.velnelor.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own choices, kept in the app's shared preferences so they outlive the process.
 * Each call to getSettings reads the stored values afresh.
 */
public class Settings {

	private static final String PREFS_NAME = "settings";
	private static final String KEY_REGION = "region";
	public static final String DEFAULT_REGION = "Gauteng";

	private SharedPreferences prefs;

	private Settings(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static Settings getSettings(Context context) {
		return new Settings(context);
	}

	/**
	 * The region name last saved with setRegion, or "Gauteng" when none was saved.
	 */
	public String getRegion() {
		return prefs.getString(KEY_REGION, DEFAULT_REGION);
	}

	/**
	 * Saves the region name at once (commit, not apply).
	 */
	public void setRegion(String region) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_REGION, region);
		// commit writes synchronously on the calling thread and returns whether it succeeded; the
		// result is not checked here.
		editor.commit();
	}
}
