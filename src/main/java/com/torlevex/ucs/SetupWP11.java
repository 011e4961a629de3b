/*
 * Wizard page for missed-call settings: an activation checkbox plus four swipe-direction lists. It
 * applies the white fullscreen theme when whitetheme is set, wires Next and Previous buttons to
 * listener objects that receive this activity, and keeps each list's summary equal to its selected
 * entry. The summaries are refreshed through a shared-preference listener that is registered in
 * onCreate and onResume and unregistered in onStop and onDestroy. The launching intent must supply
 * a "mode" string extra.
 */
package com.torlevex.ucs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

public class SetupWP11 extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceChangeListener,
	Preference.OnPreferenceClickListener {
		String mode;
		ImageButton nextButton;
		ImageButton previousButton;
		CheckBoxPreference activateMissedCallPref;
		ListPreference missedCallSwipeDownPref;
		ListPreference missedCallSwipeUpPref;
		ListPreference missedCallSwipeLeftPref;
		ListPreference missedCallSwipeRightPref;
		SharedPreferences prefs;
		Boolean isMissedCallFlag=false;
        @Override
        public void onCreate(Bundle savedInstanceState) {
        	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	if (prefs.getBoolean("whitetheme", false))
        		setTheme(R.style.AppThemeWhiteFullscreen);
            super.onCreate(savedInstanceState);        
            setContentView(R.layout.swizard_layout_p11);
            addPreferencesFromResource(R.xml.swp11);
            
            Bundle i = getIntent().getExtras();
            // getExtras is dereferenced directly, so launching without extras throws here.
            mode = i.getString("mode");
            
    		nextButton = (ImageButton) findViewById(R.id.button_next);
        	nextButton.setHapticFeedbackEnabled(true);
            nextButton.setOnClickListener(new SetupWP11NextClickListener (this));
            
    		previousButton = (ImageButton) findViewById(R.id.button_previous);
        	previousButton.setHapticFeedbackEnabled(true);
            previousButton.setOnClickListener(new SetupWP11PreviousClickListener (this));
            
            // The key strings must match those in the swp11 XML. findPreference returns null for
            // an unknown key, and the setSummary calls below would then throw.
            activateMissedCallPref= (CheckBoxPreference) findPreference("ActivateUCSmissedcall");
			missedCallSwipeDownPref = (ListPreference) findPreference("missed_call_swipe_down_pref_l");
			missedCallSwipeUpPref = (ListPreference) findPreference("missed_call_swipe_up_pref_l");
			missedCallSwipeRightPref = (ListPreference) findPreference("missed_call_swipe_right_pref_l");
			missedCallSwipeLeftPref = (ListPreference) findPreference("missed_call_swipe_left_pref_l");
			
			// Summaries are seeded once because ListPreference does not show its entry
			// automatically.
			missedCallSwipeDownPref.setSummary(missedCallSwipeDownPref.getEntry());
			missedCallSwipeUpPref.setSummary(missedCallSwipeUpPref.getEntry());
			missedCallSwipeRightPref.setSummary(missedCallSwipeRightPref.getEntry());
			missedCallSwipeLeftPref.setSummary(missedCallSwipeLeftPref.getEntry());
			
            // The listener is registered here and again in onResume; unregistering in onStop and
            // onDestroy stops callbacks after the page is hidden.
            prefs.registerOnSharedPreferenceChangeListener(this);        
	
        }
        
	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Returning true would accept a change, but nothing in this class sets this object as a
	 * preference's listener.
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
		prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		
		// Only keys with the missed_call_swipe_ prefix refresh the summaries. All four are
		// rewritten on any such change, and a toggle of the activation checkbox is ignored.
		if (key.startsWith("missed_call_swipe_")) {
			missedCallSwipeDownPref.setSummary(missedCallSwipeDownPref.getEntry());
			missedCallSwipeUpPref.setSummary(missedCallSwipeUpPref.getEntry());
			missedCallSwipeRightPref.setSummary(missedCallSwipeRightPref.getEntry());
			missedCallSwipeLeftPref.setSummary(missedCallSwipeLeftPref.getEntry());
		}
		
	}

	@Override
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this); 
		super.onStop();
	}


}
