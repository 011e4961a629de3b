/*
 * Preference screen for sensor and swipe-gesture settings, built by stacking two XML resources. It
 * keeps the four swipe ListPreference summaries showing their current entries by listening to
 * shared-preference changes. It registers the listener in onCreate and onResume and unregisters it
 * in onStop and onDestroy. The launching intent must carry a "mode" string extra; the value "3"
 * sets isThreeMode.
 */
package com.torlevex.ucs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SensorPrefs extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceChangeListener,
	Preference.OnPreferenceClickListener {
		CheckBoxPreference sensorsEnablePref;
		CheckBoxPreference turnToMutePref;
		CheckBoxPreference turnToRejectPref;
		CheckBoxPreference turnToSpeakerPref;
		ListPreference swipeDownPref;
		ListPreference swipeUpPref;
		ListPreference swipeLeftPref;
		ListPreference swipeRightPref;
		String mode;
		SharedPreferences prefs;
		Boolean isThreeMode=false;
        @Override
        public void onCreate(Bundle savedInstanceState) {
        	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	// The theme is chosen before super.onCreate so the window is built with it.
        	if (prefs.getBoolean("whitetheme", false))
        		setTheme(R.style.AppThemeWhite);
            super.onCreate(savedInstanceState);
            Bundle i = getIntent().getExtras();
            // getExtras and the "mode" string are dereferenced directly, so the intent must supply
            // both.
            mode = i.getString("mode");
            if(mode.equals("3")) {
            	isThreeMode=true;
            } else {
            	isThreeMode=false;
            }
            addPreferencesFromResource(R.xml.sensor_prefs);
            addPreferencesFromResource(R.xml.gm_prefs);
            
            sensorsEnablePref = (CheckBoxPreference) findPreference("sensors_enable_pref");	
			turnToMutePref = (CheckBoxPreference) findPreference("turn_to_mute_pref");	
			turnToRejectPref = (CheckBoxPreference) findPreference("turn_to_reject_pref");	
			turnToSpeakerPref = (CheckBoxPreference) findPreference("turn_to_speaker_pref");	

			swipeDownPref = (ListPreference) findPreference("swipe_down_pref_l");
			swipeUpPref = (ListPreference) findPreference("swipe_up_pref_l");
			swipeRightPref = (ListPreference) findPreference("swipe_right_pref_l");
			swipeLeftPref = (ListPreference) findPreference("swipe_left_pref_l");
			
			// ListPreference does not mirror its entry into the summary on its own, so the
			// summaries are set once here and refreshed on each change.
			swipeDownPref.setSummary(swipeDownPref.getEntry());
			swipeUpPref.setSummary(swipeUpPref.getEntry());
			swipeRightPref.setSummary(swipeRightPref.getEntry());
			swipeLeftPref.setSummary(swipeLeftPref.getEntry());
			
            prefs.registerOnSharedPreferenceChangeListener(this);        
	
        }
        
	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Nothing in this class attaches itself to a preference as a change or click listener, so
	 * these return values are not consulted here.
	 */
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
		prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		// Any key with the swipe_ prefix refreshes all four summaries, not only the one that
		// changed.
		if (key.startsWith("swipe_")) {
			ListPreference tmp = (ListPreference) findPreference(key);
			tmp.getValue().equals("4");
			swipeDownPref.setSummary(swipeDownPref.getEntry());
			swipeUpPref.setSummary(swipeUpPref.getEntry());
			swipeRightPref.setSummary(swipeRightPref.getEntry());
			swipeLeftPref.setSummary(swipeLeftPref.getEntry());
		}
		
	}

	@Override
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this); 
		super.onStop();
	}


}
