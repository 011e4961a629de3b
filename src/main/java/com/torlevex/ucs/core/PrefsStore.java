/*
 * Keeps the app's default SharedPreferences and one shared editor in static fields, and offers
 * typed static getters and putters over them. init is called on the singleton and must run before
 * any other member. Until then both fields are null, and any getter, putter or remove would throw
 * a NullPointerException. Each putter and remove commits at once through the shared editor. The
 * class also applies a stored theme choice and opens a store listing page.
 */
package com.torlevex.ucs.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;

/**
 * PrefsStore wraps the SharedPreferences class so that
 * it can be used via a singleton
 *
 */
public class PrefsStore {

	static private PrefsStore instance=null;

	private static Context context=null;

    /**
     * One editor is reused by every write. commit() writes synchronously, and its boolean result
     * is ignored by every caller here.
     */
    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences prefs;

	public static long getLong(String key, long defaultVal) {
		return prefs.getLong(key, defaultVal);
	}

	//simple protection to prevent instantiation from outside
	private PrefsStore()
	{
	}

	// There should be only one PrefsStore instance
	public static PrefsStore getInstance()
	{
		if (instance == null)
		{
			instance = new PrefsStore();
		}
		return instance;
	}

	public static Integer getInteger(String key, int defaultVal) {
		return prefs.getInt(key, defaultVal);
	}

	public static String getString(String key, String defaultVal) {
		return prefs.getString(key, defaultVal);
	}

	public static void applyTheme(Activity act) {
		// Switches the theme only when whitetheme is true. setTheme has to run before the activity
		// builds its views to take effect.
		if (getBoolean("whitetheme", false)) act.setTheme(R.style.AppThemeWhite);
	}

	public static void remove(String key) {
		prefsEditor.remove(key);
        prefsEditor.commit();
	}

	public static boolean getBoolean(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}

	public static void openMarketPage(Activity act) {

		//show the market page of the HD license
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
        // With a null activity nothing is launched. Otherwise the calling activity is finished
        // right after the page is started.
        if (act != null) {
        	act.startActivity(intent);
            act.finish();
        }
	}

	public static void putInteger(String key, int val) {
		prefsEditor.putInt(key, val);
        prefsEditor.commit();
	}

	public static void putLong(String key, long val) {
		prefsEditor.putLong(key, val);
		prefsEditor.commit();
	}

	public static void putString(String key, String val) {
		prefsEditor.putString(key, val);
        prefsEditor.commit();
	}

	public static void putBoolean(String key, boolean val) {
		prefsEditor.putBoolean(key, val);
		prefsEditor.commit();
	}

	/**
	 * Instance method that fills static fields, so it is reached through getInstance(). A second
	 * call replaces the stored context, preferences and editor.
	 */
	public void init(Context theContext) {
		context = theContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
	}

}
