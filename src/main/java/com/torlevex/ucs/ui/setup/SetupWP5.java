/*
 * Setup wizard page for sensor-based call options. It loads swp5 under its own layout, wires the
 * next and previous buttons, and looks up four checkbox preferences. The checkboxes save their own
 * values through the preference framework. The shared-preference callback registered here has an
 * empty body, so change events do nothing on screen.
 */
package com.torlevex.ucs.ui.setup;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.torlevex.ucs.R;

@SuppressWarnings("deprecation")
public class SetupWP5 extends PreferenceActivity implements
	OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
	OnPreferenceClickListener {

	CheckBoxPreference sensorsEnablePref;
	CheckBoxPreference turnToMutePref;
	CheckBoxPreference turnToRejectPref;
	CheckBoxPreference turnToSpeakerPref;
	ImageButton nextButton;
	ImageButton previousButton;
	SharedPreferences prefs;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is chosen before super.onCreate so that the layout inflates with it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    if (prefs.getBoolean("whitetheme", false)) {
            setTheme(R.style.AppThemeWhiteFullscreen);
    	}
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_p5);
        
        getIntent().getExtras();
        
        addPreferencesFromResource(R.xml.swp5);
        
        nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp5GoP6Listener(this));
		
		previousButton = (ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp5GoP4Listener(this));
		
        
		// The casts assume that these keys name CheckBoxPreference entries in swp5.
		sensorsEnablePref = (CheckBoxPreference) findPreference("sensors_enable_pref");
		turnToMutePref = (CheckBoxPreference) findPreference("turn_to_mute_pref");
		turnToRejectPref = (CheckBoxPreference) findPreference("turn_to_reject_pref");
		turnToSpeakerPref = (CheckBoxPreference) findPreference("turn_to_speaker_pref");
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		
	   }
	
	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Nothing here attaches this method to a preference, so its false result is not used; if it
	 * were attached, false would reject the change.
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
        //Register the preference change listener
		prefs.registerOnSharedPreferenceChangeListener(this);
       
        super.onResume();
    }
	
	/**
	 * Empty, so change events arriving while the activity is registered have no effect.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}//end onSharedPreferenceChanged()
	
	@Override
    public void onStop(){
       //Unregister the preference change listener
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    } 

}
