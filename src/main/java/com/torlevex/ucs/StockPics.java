/*
 * Settings screen built from R.xml.stockpics_prefs, using the white theme when "whitetheme" is
 * set. It registers a shared-preference listener whose callback does nothing, so the preferences
 * themselves handle saving their values.
 */
package com.torlevex.ucs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class StockPics extends PreferenceActivity implements
  SharedPreferences.OnSharedPreferenceChangeListener
{
  CheckBoxPreference defaultPhotoPref;
  SharedPreferences prefs;
  
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    if (prefs.getBoolean("whitetheme", false)) {
      setTheme(R.style.AppThemeWhite);
    }
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.stockpics_prefs);
    
    // Looked up after addPreferencesFromResource, which must run first for findPreference to find
    // the entry.
    defaultPhotoPref = (CheckBoxPreference) findPreference("default_photo_pref");
    
    prefs.registerOnSharedPreferenceChangeListener(this);
  }
    
  
  @Override
  public void onStop(){
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onStop();
  }

  /**
   * Empty: no change needs extra handling here, so registration only follows the lifecycle.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
  {
  }
  
  @Override
  public void onResume()
  {
    // Registered again after onStop removed it; a register in both onCreate and onResume is paired
    // with the removals in onStop and onDestroy.
    prefs.registerOnSharedPreferenceChangeListener(this);
    super.onResume();
  }
  
  @Override
  public void onDestroy()
  {
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }
   
  
}
