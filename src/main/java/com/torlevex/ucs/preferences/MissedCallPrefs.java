/*
 * Settings screen for the missed-call feature. It applies the white theme when "whitetheme" is
 * set, loads missed_call_prefs, and shows the chosen entry of each of the four swipe-direction
 * lists as that list's summary. It also opens the missed-call viewer in browser mode when asked.
 * The activity listens to the default shared preferences while it is visible: it registers in
 * onCreate and onResume and unregisters in onStop and onDestroy. Each change to a key starting
 * with "missed_call_swipe_" rewrites all four summaries.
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

public class MissedCallPrefs extends PreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceChangeListener, OnPreferenceClickListener {

	ListPreference swipeUpPref;
	ListPreference swipeRightPref;
	ListPreference swipeLeftPref;
	ListPreference swipeDownPref;

	Preference viewerPref;

	CheckBoxPreference activatePref;

	SharedPreferences sharedPrefs;

	String defaultMode = "1";
	Boolean isFlagged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be chosen before super.onCreate builds the window; setting it later
		// would leave this screen in the default style.
		sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		if (sharedPrefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		getIntent().getExtras();

		addPreferencesFromResource(R.xml.missed_call_prefs);
		activatePref = (CheckBoxPreference) findPreference("ActivateUCSmissedcall");

		// These casts require the XML to define each key as a ListPreference; a missing key gives
		// null, and the summary calls below would then throw.
		swipeDownPref = (ListPreference) findPreference("missed_call_swipe_down_pref_l");
		swipeUpPref = (ListPreference) findPreference("missed_call_swipe_up_pref_l");
		swipeRightPref = (ListPreference) findPreference("missed_call_swipe_right_pref_l");
		swipeLeftPref = (ListPreference) findPreference("missed_call_swipe_left_pref_l");

		// Update The Summary Of These Preferences
		swipeDownPref.setSummary(swipeDownPref.getEntry());
		swipeUpPref.setSummary(swipeUpPref.getEntry());
		swipeRightPref.setSummary(swipeRightPref.getEntry());
		swipeLeftPref.setSummary(swipeLeftPref.getEntry());

		viewerPref = findPreference("missed_call_viewer");
		// Only the viewer row gets this click listener, so onPreferenceClick never receives any
		// other preference from this screen.
		viewerPref.setOnPreferenceClickListener(this);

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
		if (preference == viewerPref) {
			// The viewer is started through an implicit action string, with browser_mode set to
			// true as an extra.
			Intent sqlIntent = new Intent(
					"com.torlevex.ucs.ultimatemissedcallactivity");
			sqlIntent.putExtra("browser_mode", true);
			startActivity(sqlIntent);

		}
		return true;
	}

	@Override
	public void onResume() {
		// This pairs with the unregister in onStop, so summaries keep tracking changes after the
		// screen returns from the background.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {

		// getEntry gives the label for each list's current value, so all four summaries are
		// rebuilt even though only one key changed.
		if (key.startsWith("missed_call_swipe_")) {
			swipeDownPref.setSummary(swipeDownPref.getEntry());
			swipeUpPref.setSummary(swipeUpPref.getEntry());
			swipeRightPref.setSummary(swipeRightPref.getEntry());
			swipeLeftPref.setSummary(swipeLeftPref.getEntry());

		}
	}

	@Override
	public void onStop() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onStop();
	}

}
