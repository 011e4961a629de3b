/*
 * Preference screen that loads one of two preference XML files depending on the SDK level and
 * opens another settings screen when any of four preferences is clicked. The "mode" extra is
 * passed on to two of those screens. Whenever either activation checkbox changes, it starts the
 * UpdateWidget service with a button number. The shared-preference listener is registered in
 * onCreate and onResume and removed in onStop and onDestroy, so it reacts only while the screen is
 * in the foreground.
 */
package com.torlevex.ucs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class GeneralCallSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


	Preference callScreenPref;
	Preference smsRejectPref;
	Preference swipePref;
	Preference missedCallPref;
	SharedPreferences prefs;
	CheckBoxPreference activateUcsPref;
	CheckBoxPreference activateUcsOutgoingPref;
	Context context;
	String mode;
	public boolean isManagedMode=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if(prefs.getBoolean("whitetheme", false)){
			setTheme(R.style.AppThemeWhite);
		}
		
		super.onCreate(savedInstanceState);
		context=this;
		final Bundle extraBundle=this.getIntent().getExtras();
		mode=extraBundle.getString("mode");
		// The "mode" extra must be present; "3" marks managed mode.
		if(mode.equals("3"))isManagedMode=true;
		else isManagedMode=false;
		// Above SDK 10 the ICS preference layout is used, otherwise the older one.
		if(Build.VERSION.SDK_INT>10){
			addPreferencesFromResource(R.xml.general_call_prefs_ics);
		}else {
			addPreferencesFromResource(R.xml.general_call_prefs);
		}
		callScreenPref=findPreference("callscreen_pref");
		callScreenPref.setOnPreferenceClickListener(this);
		missedCallPref=findPreference("general_missed_call_settings_pref");
		missedCallPref.setOnPreferenceClickListener(this);

		smsRejectPref=findPreference("sms_reject_pref");
		smsRejectPref.setOnPreferenceClickListener(this);

		swipePref=findPreference("swipe_prefs");
		swipePref.setOnPreferenceClickListener(this);

		activateUcsPref=(CheckBoxPreference) findPreference("ActivateUCS");
		activateUcsOutgoingPref=(CheckBoxPreference) findPreference("ActivateUCSoutgoing");
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onDestroy(){
		if(prefs!=null)prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference==callScreenPref){
			Intent intent;
			intent=new Intent("com.torlevex.ucs.callscreenpreferences");
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		if(preference==missedCallPref){
			startActivity(new Intent("com.torlevex.ucs.missedcallprefs"));
		}

		if(preference==swipePref){
			Intent intent;
			intent=new Intent("com.torlevex.ucs.sensors");
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		if(preference==smsRejectPref){
			startActivity(new Intent("com.torlevex.ucs.smsrejectsettings"));
		}
		// Returns false for every click, so each preference's own click handling still runs.
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		if(prefs!=null)prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are compared ignoring case; ActivateUCS sends button 1 and ActivateUCSoutgoing
		// sends button 2, so toggling the outgoing checkbox starts UpdateWidget with button=2.
		if(key.equalsIgnoreCase(activateUcsPref.getKey())){
				Intent updateIntent=new Intent(context,UpdateWidget.class);
				updateIntent.putExtra("button", 1);
				context.startService(updateIntent);
		}
		if(key.equalsIgnoreCase(activateUcsOutgoingPref.getKey())){
			
			Intent updateIntent=new Intent(context,UpdateWidget.class);
			updateIntent.putExtra("button", 2);
			context.startService(updateIntent);
			
		}
	}
	

	/**
	 * Removing the listener on stop means changes made while another screen is in front do not
	 * start the service from here; onResume registers it again.
	 */
	public void onStop(){
		if(prefs!=null)prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}



}
