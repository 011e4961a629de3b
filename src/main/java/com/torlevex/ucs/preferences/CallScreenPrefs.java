/*
 * Shows the call-screen settings and turns some preference changes into follow-up work. When one
 * of the listed display or input keys changes, it calls ContactUtils.startSlaveService. It writes
 * KeepCallscreenOnIncoming back to false while workaround_stock_answer is on. It also converts the
 * two delay choices into long values stored under separate keys. The change listener is live from
 * onCreate or onResume until onStop or onDestroy.
 */
package com.torlevex.ucs.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.UcsApplication;

public class CallScreenPrefs extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener,
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	CheckBoxPreference keepOnIncomingPref;
	Boolean isLicensed = false;
	android.content.Context context;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle icicle) {     
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());        
        // The theme is applied before super.onCreate so the activity's views use it.
        if (prefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);
        
        super.onCreate(icicle);
            
		isLicensed = UcsApplication.isLicensed();
                
        context = (android.content.Context)this;
        
	    //Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.screen_prefs);
	        
            // Get the custom preference
            keepOnIncomingPref = (CheckBoxPreference) findPreference("KeepCallscreenOnIncoming");
            
            prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	public boolean onPreferenceClick(Preference arg0) {

		return false;
	}
	public boolean onPreferenceChange(Preference arg0, Object arg1) {

		return false;
	}
	public void onResume() {
		prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Matching is by prefix, so any key that begins with one of these names triggers the call,
		// not only the exact key.
		if (key.startsWith("hide_status_bar") || 
			key.startsWith("show_loudspeaker") || 
			key.startsWith("show_mic") || 
			key.startsWith("show_timer") || 
			key.startsWith("haptic_feedback") ||
			key.startsWith("button_longpress") ||
			key.startsWith("force_full_brightness") ||
			key.startsWith("invert_caller_names")) {
			ContactUtils.startSlaveService(context);
		};
		
		// if KeepCallscreenOnIncoming is turned on while the stock answer workaround is on, turn KeepCallscreenOnIncoming off again
		if (key.startsWith("KeepCallscreenOnIncoming")) {
			Boolean wkaAnswer = prefs.getBoolean("workaround_stock_answer", false);
			if (wkaAnswer) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("KeepCallscreenOnIncoming", false);
				// setChecked keeps the visible checkbox in line with the false value written back.
				keepOnIncomingPref.setChecked(false);
				editor.commit();
			}
		}

		if (key.startsWith("delay_incall_pref")) {
			// The list stores a count as a string, which is multiplied by 500 and saved as a long
			// under delay_incall. The default "4" gives 2000. A value that is not a whole number
			// makes Long.valueOf throw.
			Long delayValue = 500L * Long.valueOf(prefs.getString("delay_incall_pref", "4"));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("delay_incall", delayValue);
			editor.commit();
		}
		if (key.startsWith("delay_outcall_pref")) {
			// Same conversion for outgoing calls: the default "2" gives 1000 under delay_outcall.
			Long delayValue = 500L * Long.valueOf(prefs.getString("delay_outcall_pref", "2"));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("delay_outcall", delayValue);
			editor.commit();
		}
	}
}
