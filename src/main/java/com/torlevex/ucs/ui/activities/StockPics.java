/*
 * Shows the stock picture preference screen from stockpics_prefs, applying the stored theme before
 * super.onCreate so the activity starts with it, and keeps a reference to the default_photo_pref
 * checkbox.
 */
package com.torlevex.ucs.ui.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;

public class StockPics extends PreferenceActivity
{
	CheckBoxPreference defaultPhotoPref;
	
	@Override
    public void onCreate(Bundle onSavedInstance)
	{ 
		PrefsStore.applyTheme(this);
		
        super.onCreate(onSavedInstance);
        
        addPreferencesFromResource(R.xml.stockpics_prefs);
        
        defaultPhotoPref = (CheckBoxPreference) findPreference("default_photo_pref");
        
        
	}
}
