/*
 * Top-level call settings screen that opens sub-screens and tells the widget service when the
 * activation switches change. onCreate chooses the theme, reads the "mode" extra, and loads one of
 * two XML resources by API level. It then hooks click handlers onto four entries, each of which
 * starts another settings activity by action string. The call-screen and swipe screens receive the
 * same mode; the missed-call and SMS-reject screens receive none. The shared-preference listener
 * sends UpdateWidget a button index of 1 or 2 when ActivateUCS or ActivateUCSoutgoing changes.
 */
package com.torlevex.ucs.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;
import com.torlevex.ucs.ui.UpdateWidget;

public class GeneralCallSettings extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	SharedPreferences prefs;
	Preference callScreenPref;
	Preference missedCallSettingsPref;
	Preference swipePrefs;
	Preference smsRejectPref;
	CheckBoxPreference activateUcsPref;
	CheckBoxPreference activateUcsOutgoingPref;
	String mode;
	Context context;
	
	public boolean isModeThree = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// The theme is applied before super.onCreate so the activity's views use it.
    	if (prefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);
    	
		super.onCreate(icicle);

		context = (android.content.Context)this;
                
                // A "mode" extra is required. Unlike in Defaults, it is later passed on to the
                // sub-screens unchanged.
                Bundle extras = getIntent().getExtras();
                mode = extras.getString("mode");
                if (mode.equals("3")) isModeThree = true;
                else isModeThree = false;

                // API 11 and above get the _ics variant of the preference XML. Both resources must
                // define every key looked up below, because the results are used without null
                // checks.
                if (Build.VERSION.SDK_INT > 10) { // API 11 and above
                        addPreferencesFromResource(R.xml.general_call_prefs_ics);
                } else {
                        // Load the preferences from an XML resource
                        addPreferencesFromResource(R.xml.general_call_prefs);
                }

		// Get the custom preference
		callScreenPref = findPreference("callscreen_pref");
		callScreenPref.setOnPreferenceClickListener(this);

		missedCallSettingsPref = findPreference("general_missed_call_settings_pref");
		missedCallSettingsPref.setOnPreferenceClickListener(this);

		smsRejectPref = findPreference("sms_reject_pref");
		smsRejectPref.setOnPreferenceClickListener(this);		
		
		swipePrefs = findPreference("swipe_prefs");
		swipePrefs.setOnPreferenceClickListener(this);

    	activateUcsPref = (CheckBoxPreference) findPreference("ActivateUCS");
    	activateUcsOutgoingPref = (CheckBoxPreference) findPreference("ActivateUCSoutgoing");    	

		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		if (arg0 == callScreenPref) {
			// run intent
			android.content.Intent intent = new android.content.Intent(
					"com.torlevex.ucs.callscreenpreferences");
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		if (arg0 == missedCallSettingsPref) {
			android.content.Intent intent = new android.content.Intent("com.torlevex.ucs.missedcallprefs");
			startActivity(intent);
		}
		if (arg0 == swipePrefs) {
			android.content.Intent intent = new android.content.Intent("com.torlevex.ucs.sensors");
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		if (arg0 == smsRejectPref) {
			android.content.Intent intent = new android.content.Intent("com.torlevex.ucs.smsrejectsettings");
			startActivity(intent);
		}	
		// Returning false lets the preference's own click handling run after the activity is
		// started.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		return false;
	}

	@Override
	public void onResume() {
		if (prefs != null) prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// update the widget when the activation settings change
                if (key.equalsIgnoreCase(activateUcsPref.getKey())) {
                        Intent intent = new Intent(context, UpdateWidget.class);
                        // Index 1 is sent for the incoming switch and 2 for the outgoing one
                        // below.
                        intent.putExtra("button", 1);
                        context.startService(intent);
                }
                if (key.equalsIgnoreCase(activateUcsOutgoingPref.getKey())) {
                        Intent intent = new Intent(context, UpdateWidget.class);
                        intent.putExtra("button", 2);
                        context.startService(intent);
                }

	}

	@Override
	public void onStop() {
		if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
