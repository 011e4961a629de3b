/*
 * SMS settings screen. It loads sms_prefs, shows the chosen entry of each of the four SMS swipe
 * lists as its summary, and tracks the "ActivateUCSsms" checkbox. While the activity is between
 * onCreate/onResume and onStop/onDestroy, it listens to the default shared preferences. Changes
 * under "sms_swipe_" refresh all four summaries, and a change to the activation key starts the
 * UpdateWidget service.
 */
package com.torlevex.ucs.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;
import com.torlevex.ucs.ui.UpdateWidget;

public class SmsPrefs extends PreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceChangeListener, OnPreferenceClickListener {

	ListPreference swipeUpPref;
	ListPreference swipeRightPref;
	ListPreference swipeLeftPref;
	ListPreference swipeDownPref;

	CheckBoxPreference activatePref;

	SharedPreferences sharedPrefs;

	String defaultMode = "1";
	Boolean isFlagged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (sharedPrefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}

		super.onCreate(savedInstanceState);

		getIntent().getExtras();

		addPreferencesFromResource(R.xml.sms_prefs);
		// This lookup must succeed, because every preference change later reads
		// activatePref.getKey().
		activatePref = (CheckBoxPreference) findPreference("ActivateUCSsms");

		// These keys carry the "sms_" prefix, and onSharedPreferenceChanged watches for that
		// prefix.
		swipeDownPref = (ListPreference) findPreference("sms_swipe_down_pref_l");
		swipeUpPref = (ListPreference) findPreference("sms_swipe_up_pref_l");
		swipeRightPref = (ListPreference) findPreference("sms_swipe_right_pref_l");
		swipeLeftPref = (ListPreference) findPreference("sms_swipe_left_pref_l");

		// Update The Summary Of These Preferences
		swipeDownPref.setSummary(swipeDownPref.getEntry());
		swipeUpPref.setSummary(swipeUpPref.getEntry());
		swipeRightPref.setSummary(swipeRightPref.getEntry());
		swipeLeftPref.setSummary(swipeLeftPref.getEntry());

		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}

	@Override
	public void onResume() {
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// Every summary is rebuilt from getEntry, the label of each list's current value.
		if (key.startsWith("sms_swipe_")) {
			swipeDownPref.setSummary(swipeDownPref.getEntry());
			swipeUpPref.setSummary(swipeUpPref.getEntry());
			swipeRightPref.setSummary(swipeRightPref.getEntry());
			swipeLeftPref.setSummary(swipeLeftPref.getEntry());
		}
		// startsWith with the checkbox's own key also matches longer keys that begin with it.
		if (key.startsWith(activatePref.getKey())) {

			Intent intent = new Intent(this, UpdateWidget.class);
			// The UpdateWidget service receives 3 under "button"; the privacy screen sends 5
			// through the same extra.
			intent.putExtra("button", 3);
			startService(intent);

		}
	}

	@Override
	public void onStop() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
