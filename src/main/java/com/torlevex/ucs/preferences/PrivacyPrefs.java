/*
 * Privacy settings screen. Opening it requires a "mode" string extra; "3" selects three-mode, and
 * that choice is forwarded to the cropper. Clicks on three rows do three things: launch the
 * cropper to pick the default privacy picture, delete that picture from app storage, or preview
 * the privacy screen. While visible it listens to the default shared preferences, and a change
 * under "activate_call_privacy_global_pref" asks the UpdateWidget service to refresh.
 */
package com.torlevex.ucs.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlevex.ucs.R;
import com.torlevex.ucs.ui.UpdateWidget;

import java.io.File;

public class PrivacyPrefs extends PreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceClickListener {

	Preference chooseDefaultPref;
	Preference resetDefaultPref;
	Preference previewDefaultPref;

	SharedPreferences sharedPrefs;
	SharedPreferences listenerPrefs;
	/**
	 * One editor is created in onCreate and reused for the preview write in onPreferenceClick.
	 */
	SharedPreferences.Editor prefsEditor;

	Boolean isThreeMode = false;
	String mode;

	String logTag = "UCS_PP";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = sharedPrefs.edit();

		if (sharedPrefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		// Pass On The 3 Mode
		Bundle extras = getIntent().getExtras();
		// Any mode other than "3" counts as not three-mode; the activity must be launched with
		// extras that contain "mode", or this line throws.
		mode = extras.getString("mode");
		if (mode.equals("3")) {
			isThreeMode = true;
		} else {
			isThreeMode = false;
		}

		addPreferencesFromResource(R.xml.privacy_prefs);

		chooseDefaultPref = findPreference("choose_default_privacy_pref");
		resetDefaultPref = findPreference("reset_default_privacy_pref");

		previewDefaultPref = findPreference("preview_default_privacy_pref");

		chooseDefaultPref.setOnPreferenceClickListener(this);
		resetDefaultPref.setOnPreferenceClickListener(this);
		previewDefaultPref.setOnPreferenceClickListener(this);

		// This is the same default preferences file as sharedPrefs, obtained through the base
		// context, and it is used only for the change listener.
		listenerPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		listenerPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		listenerPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Invoke The Cropper Activity For The Default Privacy Pic
		if (preference == chooseDefaultPref) {
			// The cropper receives the fixed id "DEFAULTPRIVATE", the flag "yes" marking a default
			// picture, and mode "3" or "1" depending on isThreeMode.
			Intent cropIntent = new Intent("com.torlevex.ucs.cropper");
			cropIntent.putExtra("cid", "DEFAULTPRIVATE");
			cropIntent.putExtra("isForDefaultPic", "yes");
			if (this.isThreeMode) {
				cropIntent.putExtra("mode", "3");
			} else {
				cropIntent.putExtra("mode", "1");
			}
			startActivity(cropIntent);
		}

		// Delete Default Privacy Picture
		if (preference == resetDefaultPref) {
			String path = new String("/_CID_DEFAULTPRIVATE.jpg");
			// This builds the app files directory plus "/_CID_DEFAULTPRIVATE.jpg", for example
			// <filesDir>/_CID_DEFAULTPRIVATE.jpg; deletion is skipped when no such file exists.
			path = new String(getApplicationContext().getFilesDir().toString() + path);
			File picfile = new File(path);
			if (picfile.exists()) {
				picfile.delete();
			}
		}
		
		// Preview The Privacy Activity
		if (preference == previewDefaultPref) {
			// commit writes synchronously, so "PRIVATEPREVIEW" is already stored as current_number
			// when the privacy activity starts and reads it.
			prefsEditor.putString("current_number",
					"PRIVATEPREVIEW");
			prefsEditor.commit();
			Log.v(logTag, "Preview Privacy Screen");
			Intent privacyIntent = new Intent("com.torlevex.ucs.ultimatecallprivacy");
			startActivity(privacyIntent);
		}

		// Returning false reports every click as unhandled, even after the work above has run.
		return false;
	}

	@Override
	public void onResume() {
		listenerPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// startsWith also matches longer keys that begin with this prefix. The service receives 5
		// under "button".
		if (key.startsWith("activate_call_privacy_global_pref")) {
			// Update The Ongoing Call Privacy widget
			Intent intent = new Intent(this, UpdateWidget.class);
			intent.putExtra("button", 5);
			startService(intent);
		}
	}

	@Override
	public void onStop() {
		listenerPrefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onStop();
	}

}
