/*
 * Settings screen for sensor and gesture options. It merges sensor_prefs and gm_prefs into one
 * list and keeps the summary of each of the four swipe-direction lists equal to its chosen entry.
 * Opening it requires a "mode" string extra, where "3" sets isThreeMode. The change listener is
 * registered in onCreate and onResume and removed in onStop and onDestroy. It refreshes all four
 * summaries whenever a key starting with "swipe_" changes.
 */
package com.torlevex.ucs.preferences;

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

public class SensorPrefs extends PreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceChangeListener, OnPreferenceClickListener {

	ListPreference swipeUpPref;
	ListPreference swipeRightPref;
	ListPreference swipeLeftPref;
	ListPreference swipeDownPref;

	CheckBoxPreference enablePref;
	CheckBoxPreference muteTurnPref;
	CheckBoxPreference rejectTurnPref;
	CheckBoxPreference speakerTurnPref;

	SharedPreferences sharedPrefs;

	Boolean isThreeMode = false;
	String mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (sharedPrefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		// Pass On The 3 Mode
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a "mode" string extra; any value but "3" clears
		// isThreeMode.
		mode = extras.getString("mode");
		if (mode.equals("3")) {
			isThreeMode = true;
		} else {
			isThreeMode = false;
		}

		// Both resources are added to the same screen, so the findPreference calls below search
		// the keys of both files.
		addPreferencesFromResource(R.xml.sensor_prefs);
		addPreferencesFromResource(R.xml.gm_prefs);

		enablePref = (CheckBoxPreference) findPreference("sensors_enable_pref");

		muteTurnPref = (CheckBoxPreference) findPreference("turn_to_mute_pref");
		rejectTurnPref = (CheckBoxPreference) findPreference("turn_to_reject_pref");
		speakerTurnPref = (CheckBoxPreference) findPreference("turn_to_speaker_pref");

		// The four swipe lists must exist as ListPreferences in one of the two files, because the
		// summary calls right after dereference them.
		swipeDownPref = (ListPreference) findPreference("swipe_down_pref_l");
		swipeUpPref = (ListPreference) findPreference("swipe_up_pref_l");
		swipeRightPref = (ListPreference) findPreference("swipe_right_pref_l");
		swipeLeftPref = (ListPreference) findPreference("swipe_left_pref_l");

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
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public void onResume() {
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// Any changed key that starts with "swipe_" must name a ListPreference on this screen,
		// since it is looked up and cast here.
		if (key.startsWith("swipe_")) {
			ListPreference swipePref = (ListPreference) findPreference(key);
			if (swipePref.getValue().equals("4")) {
			}
			// All four summaries are rewritten from the current entries, not only the one for the
			// key that changed.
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
