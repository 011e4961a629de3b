/*
 * Shows the call blocker preferences from call_block_prefs and keeps the three blocking prefixes
 * shown as summaries. A change to "activate_blocker_pref" starts the UpdateWidget service with
 * "button" set to 4. The change listener is registered in onCreate and onResume and removed in
 * onStop and onDestroy, so changes made while the screen is stopped are not reflected.
 */
package com.torlevex.ucs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Preference screen for the call blocker settings.
 */
public class BlockPrefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	CheckBoxPreference activateBlockerPref;

	CheckBoxPreference blockAllCallsPref;
	CheckBoxPreference blackListModePref;
	CheckBoxPreference unknownCallersPref;
	CheckBoxPreference prefixBlockingPref;

	EditTextPreference blockPrefix1;
	EditTextPreference blockPrefix2;
	EditTextPreference blockPrefix3;

	SharedPreferences prefs;

	String mode;
	Boolean isCallBlockMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs.getBoolean("whitetheme", false) == true) {
			setTheme(R.style.AppThemeWhite);
		}

		super.onCreate(savedInstanceState);

		// The starting intent must carry extras with a "mode" string. The value "3" sets
		// isCallBlockMode, and any other value clears it.
		mode = getIntent().getExtras().getString("mode");
		if (mode.equals("3")) {
			isCallBlockMode = true;
		} else {
			isCallBlockMode = false;
		}

		addPreferencesFromResource(R.xml.call_block_prefs);

		blockAllCallsPref = (CheckBoxPreference) findPreference("block_all_calls_pref");
		blackListModePref = (CheckBoxPreference) findPreference("black_list_mode_pref");
		unknownCallersPref = (CheckBoxPreference) findPreference("unknown_callers_pref");
		activateBlockerPref = (CheckBoxPreference) findPreference("activate_blocker_pref");
		prefixBlockingPref = (CheckBoxPreference) findPreference("prefix_blocking_pref");

		blockPrefix1 = (EditTextPreference) findPreference("block_prefix_1");
		blockPrefix2 = (EditTextPreference) findPreference("block_prefix_2");
		blockPrefix3 = (EditTextPreference) findPreference("block_prefix_3");

		prefs.registerOnSharedPreferenceChangeListener(this);

		// These summaries are set here because the listener only updates them after a change.
		blockPrefix1.setSummary(prefs.getString("block_prefix_1", ""));
		blockPrefix2.setSummary(prefs.getString("block_prefix_2", ""));
		blockPrefix3.setSummary(prefs.getString("block_prefix_3", ""));

		blockAllCallsPref.setOnPreferenceChangeListener(this);
		blackListModePref.setOnPreferenceChangeListener(this);
		unknownCallersPref.setOnPreferenceChangeListener(this);
		activateBlockerPref.setOnPreferenceChangeListener(this);
		prefixBlockingPref.setOnPreferenceChangeListener(this);

	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Returning true accepts every new value for the five checkboxes, so each is saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		return true;
	}

	@Override
	public void onResume() {

		prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// A change to any of the three prefix keys refreshes all three summaries, using the text
		// in each preference's edit field.
		if (key.startsWith("block_prefix")) {
			blockPrefix1.setSummary(blockPrefix1.getEditText().getText());
			blockPrefix2.setSummary(blockPrefix2.getEditText().getText());
			blockPrefix3.setSummary(blockPrefix3.getEditText().getText());

		}

		// This starts the widget service with "button" set to 4 on every toggle of the activation
		// checkbox, whether it is turned on or off.
		if (key.startsWith("activate_blocker_pref")) {

			Intent i = new Intent(this, UpdateWidget.class);
			i.putExtra("button", 4);
			startService(i);

		}

	}

	@Override
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
