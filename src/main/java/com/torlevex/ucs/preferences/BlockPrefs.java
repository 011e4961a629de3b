/*
 * Shows the call-blocking settings screen from an XML resource and keeps it in step with the
 * default shared preferences. onCreate picks the theme and reads the "mode" extra. It then looks
 * up the five blocking checkboxes and three prefix fields, and shows each stored prefix as its
 * field's summary. Checkbox changes pass through onPreferenceChange, which accepts every value.
 * The shared-preference listener refreshes prefix summaries, and it asks the UpdateWidget service
 * to redraw when activate_blocker_pref changes. The listener is registered in onCreate and
 * onResume and removed in onStop and onDestroy, so changes made while the screen is stopped do not
 * reach it.
 */
package com.torlevex.ucs.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;
import com.torlevex.ucs.ui.UpdateWidget;

public class BlockPrefs extends PreferenceActivity
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        SharedPreferences prefs;
        CheckBoxPreference blockAllCallsPref;
        CheckBoxPreference blackListModePref;
        CheckBoxPreference unknownCallersPref;
        CheckBoxPreference activateBlockerPref;
        CheckBoxPreference prefixBlockingPref;
        EditTextPreference blockPrefix1Pref;
        EditTextPreference blockPrefix2Pref;
        EditTextPreference blockPrefix3Pref;
        String mode;
        Boolean isModeThree = false;

        @Override
        public void onCreate(Bundle icicle) {
        	// The theme must be set before super.onCreate so it applies to the views the activity
        	// builds; prefs is read this early only to choose it.
        	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    	if (prefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);	
	    	
                super.onCreate(icicle);

                // Neither the extras bundle nor the "mode" string is checked, so callers have to
                // start this screen with a "mode" extra. Only the exact string "3" sets
                // isModeThree.
                Bundle extras = getIntent().getExtras();
                mode = extras.getString("mode");
                if (mode.equals("3")) isModeThree = true;
                else isModeThree = false;

	        //Load the preferences from an XML resource
                addPreferencesFromResource(R.xml.call_block_prefs);

	        /* Get the custom preference */
                blockAllCallsPref = (CheckBoxPreference) findPreference("block_all_calls_pref");
                // Each key must exist in call_block_prefs with the matching preference type,
                // because the casts and the listener and summary calls below assume a non-null
                // result of that type.
                blackListModePref = (CheckBoxPreference) findPreference("black_list_mode_pref");
                unknownCallersPref = (CheckBoxPreference) findPreference("unknown_callers_pref");
                activateBlockerPref = (CheckBoxPreference) findPreference("activate_blocker_pref");
                prefixBlockingPref = (CheckBoxPreference) findPreference("prefix_blocking_pref");
                
                blockPrefix1Pref = (EditTextPreference) findPreference("block_prefix_1");
                blockPrefix2Pref = (EditTextPreference) findPreference("block_prefix_2");
                blockPrefix3Pref = (EditTextPreference) findPreference("block_prefix_3");

                prefs.registerOnSharedPreferenceChangeListener(this);                
                
                // Summaries start from the stored text, or from the empty default when a prefix
                // has never been saved.
                blockPrefix1Pref.setSummary(prefs.getString("block_prefix_1", ""));
                blockPrefix2Pref.setSummary(prefs.getString("block_prefix_2", ""));
                blockPrefix3Pref.setSummary(prefs.getString("block_prefix_3", ""));
                
                // Because onPreferenceChange returns true, every checkbox keeps and stores the
                // value the user picks.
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

        @Override
        public boolean onPreferenceClick(Preference arg0) {

                return true;
        }

        @Override
        public boolean onPreferenceChange(Preference arg0, Object arg1) {

                return true;
        }

        @Override
        public void onResume() {
                prefs.registerOnSharedPreferenceChangeListener(this);
                super.onResume();
        }

        @Override
        public void onStop() {
                prefs.unregisterOnSharedPreferenceChangeListener(this);
                super.onStop();
        }

        /**
         * Any block_prefix key refreshes all three summaries from their stored values.
         */
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // The prefs argument is the store that just changed, so the summaries show the
                // value that was just written.
                if(key.startsWith("block_prefix")){
                        blockPrefix1Pref.setSummary(prefs.getString("block_prefix_1", ""));
                        blockPrefix2Pref.setSummary(prefs.getString("block_prefix_2", ""));
                        blockPrefix3Pref.setSummary(prefs.getString("block_prefix_3", ""));
                }
                
                if(key.startsWith("activate_blocker_pref")){
                	// let the widget service refresh the blocker button
					Intent coreServiceIntent = new Intent(this, UpdateWidget.class);
					// Hands the widget service the button index 4; GeneralCallSettings uses the
					// same service with 1 and 2.
					coreServiceIntent.putExtra("button", 4);
					startService(coreServiceIntent);                	
                }
        }
}
