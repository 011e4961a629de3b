/*
 * Privacy settings screen with three click actions. One opens the picture cropper for a default
 * private picture, one deletes the saved _CID_DEFAULTPRIVATE.jpg, and one starts the privacy
 * preview after storing PRIVATEPREVIEW as current_number. The launching intent's mode extra is
 * passed to the cropper as "3" when it was "3" and as "1" otherwise. While listening, it starts
 * the UpdateWidget service when the global privacy switch key changes.
 */
package com.torlevex.ucs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class PrivacyPrefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,  Preference.OnPreferenceClickListener {
	String mode;
	Preference chooseDefaultPref;
	Preference resetDefaultPref;
	Preference previewDefaultPref;
	SharedPreferences sharedPrefs;
	SharedPreferences defaultPrefs;
	SharedPreferences.Editor prefsEditor;
	Boolean isModeThree = false;
	String logTag = "UCS_PP";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = defaultPrefs.edit();

		// The theme must be set before super.onCreate to style this screen.
		if(defaultPrefs.getBoolean("whitetheme", false))
			setTheme(R.style.AppThemeWhite);
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras with a mode string, or this line throws.
		mode = getIntent().getExtras().getString("mode");
		if(mode.equals("3"))
			isModeThree = true;
		else
			isModeThree = false;
		
		
		addPreferencesFromResource(R.xml.privacy_prefs);
		chooseDefaultPref = findPreference("choose_default_privacy_pref");
		resetDefaultPref = findPreference("reset_default_privacy_pref");
		previewDefaultPref = findPreference("preview_default_privacy_pref");
		// One listener serves all three preferences; onPreferenceClick tells them apart by
		// reference.
		chooseDefaultPref.setOnPreferenceClickListener(this);
		resetDefaultPref.setOnPreferenceClickListener(this);
		previewDefaultPref.setOnPreferenceClickListener(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Listening runs from onCreate to onStop and resumes with each onResume; onStop and
		// onDestroy both remove it.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

	}
	
	@Override
	public void onDestroy(){
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Check for each preference specifically, one by one
		if ((preference!=null)&&(preference==chooseDefaultPref))
		{	
			Intent intent = new Intent("com.torlevex.ucs.cropper");
			intent.putExtra("cid", "DEFAULTPRIVATE"); // We pass in a fake cid
			intent.putExtra("isForDefaultPic", "yes");
			if(isModeThree) intent.putExtra("mode", "3");
			else intent.putExtra("mode", "1");
			startActivity(intent);
		}
		
		if ((preference!=null)&&(preference==resetDefaultPref))
		{
			{	final String prefix = new String("/_CID_DEFAULTPRIVATE.jpg");
				File file = new File(new String(getApplicationContext().getFilesDir().toString() + prefix));
				// Deleting the file is all the reset does; a missing file is simply skipped.
				if (file.exists()) file.delete();
			}
		}
		
		if ((preference!=null) && (preference==previewDefaultPref))
		{
			prefsEditor.putString("current_number", "PRIVATEPREVIEW");
			// commit writes synchronously, so the value is stored before the preview activity is
			// started.
			prefsEditor.commit();
			Log.v(logTag, "Preview Privacy Screen");
			startActivity(new Intent("com.torlevex.ucs.ultimatecallprivacy"));
		}
		
		
		// Returning false lets the preference's normal click handling run as well.
		return false;
	}
	
	@Override
	public void onResume() {
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences inputPrefs,
			String key) {
	        // startsWith matches this key and any key that extends it.
	        if( key.startsWith("activate_call_privacy_global_pref")) {
	        	Intent updateWidgetService = new Intent(this,UpdateWidget.class);
	    		updateWidgetService.putExtra("button", 5);
	    		startService(updateWidgetService);
	        }
	}
	@Override
	public void onStop(){
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

}
