/*
 * Setup wizard page for missed-call options. It loads swp11 under its own layout, wires the next
 * and previous buttons to listeners built with this activity, and keeps four swipe-direction list
 * summaries showing their chosen entries. Summaries are set once in onCreate and refreshed in
 * onSharedPreferenceChanged. That callback runs only while this activity is registered with the
 * default shared preferences, which is from onCreate or onResume until onStop or onDestroy.
 */
package com.torlevex.ucs.ui.setup;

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
import android.widget.ImageButton;

import com.torlevex.ucs.R;

@SuppressWarnings("deprecation")
public class SetupWP11 extends PreferenceActivity implements
	OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
	OnPreferenceClickListener {

	CheckBoxPreference missedCallPref;
	ListPreference swipeDownPref;
	ListPreference swipeUpPref;
	ListPreference swipeLeftPref;
	ListPreference swipeRightPref;
	ImageButton nextButton;
	ImageButton previousButton;
	SharedPreferences prefs;
	Boolean flag=false;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The white-theme flag is read before super.onCreate, since setTheme only affects views
		// created after it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    if (prefs.getBoolean("whitetheme", false)) {
            setTheme(R.style.AppThemeWhiteFullscreen);
    	}
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_p11);
        
        addPreferencesFromResource(R.xml.swp11);
        
        getIntent().getExtras();
        
        
        nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp11GoP2Listener(this));
		
		previousButton = (ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp11GoP1Listener(this));
		
		missedCallPref = (CheckBoxPreference) findPreference("ActivateUCSmissedcall");
		
		swipeDownPref = (ListPreference) findPreference("missed_call_swipe_down_pref_l");
		swipeUpPref = (ListPreference) findPreference("missed_call_swipe_up_pref_l");
		swipeRightPref = (ListPreference) findPreference("missed_call_swipe_right_pref_l");
		swipeLeftPref = (ListPreference) findPreference("missed_call_swipe_left_pref_l");
		
		// Each summary is the entry label of the stored value; when the value matches no entry,
		// getEntry gives null and the summary is left empty.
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
		
		// Any key with this prefix refreshes all four summaries at once, whichever direction
		// changed; other keys are ignored.
		if (key.startsWith("missed_call_swipe_")) {
			swipeDownPref.setSummary(swipeDownPref.getEntry());
			swipeUpPref.setSummary(swipeUpPref.getEntry());
			swipeRightPref.setSummary(swipeRightPref.getEntry());
			swipeLeftPref.setSummary(swipeLeftPref.getEntry());
		}
		
	}//end onSharedPreferenceChanged()
	
	/**
	 * After this unregisters, swipe changes made while the page is stopped are not reflected.
	 * onResume registers again but does not recompute the summaries.
	 */
	@Override
    public void onStop(){
       //Unregister the preference change listener
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    } 

}
