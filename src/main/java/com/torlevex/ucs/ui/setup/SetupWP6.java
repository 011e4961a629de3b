/*
 * Setup wizard page for call blocking. It loads swp6, wires the next and previous buttons, and
 * shows each of the three block prefixes as the summary of its text preference. The five blocking
 * checkboxes use this activity as their change listener, which accepts every value. Prefix
 * summaries are set once in onCreate and refreshed in onSharedPreferenceChanged while the activity
 * is registered, from onCreate or onResume until onStop or onDestroy.
 */
package com.torlevex.ucs.ui.setup;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.torlevex.ucs.R;

@SuppressWarnings("deprecation")
public class SetupWP6 extends PreferenceActivity implements
	OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
	OnPreferenceClickListener {

	ImageButton nextButton;
	ImageButton previousButton;
	SharedPreferences prefs;
	
	CheckBoxPreference blockAllCallsPref;
	CheckBoxPreference blackListModePref;
	CheckBoxPreference unknownCallersPref;
	CheckBoxPreference activateBlockerPref;
	
	CheckBoxPreference prefixBlockingPref;
	
	EditTextPreference blockPrefix1Pref;
	EditTextPreference blockPrefix2Pref;
	EditTextPreference blockPrefix3Pref;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    if (prefs.getBoolean("whitetheme", false)) {
            setTheme(R.style.AppThemeWhiteFullscreen);
    	}
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_p6);
        
        getIntent().getExtras();
        
        nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp6GoP7Listener(this));
		
		previousButton = (ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp6GoP5Listener(this));
		
		// The preferences must be loaded before the findPreference lookups below, which would
		// otherwise find nothing.
		addPreferencesFromResource(R.xml.swp6);
		
		blockAllCallsPref = (CheckBoxPreference) findPreference("block_all_calls_pref");
		blackListModePref = (CheckBoxPreference) findPreference("black_list_mode_pref");
		unknownCallersPref = (CheckBoxPreference) findPreference("unknown_callers_pref");
		activateBlockerPref = (CheckBoxPreference) findPreference("activate_blocker_pref");
		prefixBlockingPref = (CheckBoxPreference) findPreference("prefix_blocking_pref");
		 
		blockPrefix1Pref = (EditTextPreference) findPreference("block_prefix_1");
		blockPrefix2Pref = (EditTextPreference) findPreference("block_prefix_2");
		blockPrefix3Pref = (EditTextPreference) findPreference("block_prefix_3");
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// A prefix that was never saved shows as an empty summary because of the "" default.
		blockPrefix1Pref.setSummary(prefs.getString("block_prefix_1", ""));
		blockPrefix2Pref.setSummary(prefs.getString("block_prefix_2", ""));
		blockPrefix3Pref.setSummary(prefs.getString("block_prefix_3", ""));
		
		// Each checkbox change passes through onPreferenceChange, which returns true, so the new
		// value is saved.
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
	 * Returning true accepts every value from the five checkboxes without checking or altering it.
	 */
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
        //Register the preference change listener
		prefs.registerOnSharedPreferenceChangeListener(this);
       
        super.onResume();
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
				
		// A change to any of block_prefix_1 to 3 refreshes all three summaries from their stored
		// values.
		if (key.startsWith("block_prefix")) {
			
			// sharedPreferences is the store this listener was registered on, the same default
			// store held in prefs.
			blockPrefix1Pref.setSummary(sharedPreferences.getString("block_prefix_1", ""));
			blockPrefix2Pref.setSummary(sharedPreferences.getString("block_prefix_2", ""));
			blockPrefix3Pref.setSummary(sharedPreferences.getString("block_prefix_3", ""));
						
		}
		
	}//end onSharedPreferenceChanged()
	
	@Override
    public void onStop(){
        // While stopped, prefix edits don't refresh the summaries, and onResume registers again
        // without re-reading them.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    } 

}
