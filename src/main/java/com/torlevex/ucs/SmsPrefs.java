/*
 * Settings screen for incoming-SMS handling, built from R.xml.sms_prefs. It shows the chosen entry
 * of four swipe-direction lists as their summaries and keeps them current through a
 * shared-preference listener. When the activation checkbox changes, it starts the UpdateWidget
 * service. The listener is registered in onCreate and onResume and removed in onStop and
 * onDestroy, so it only reacts while the screen is being created or is in the foreground.
 */
package com.torlevex.ucs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SmsPrefs extends PreferenceActivity implements
  SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  SharedPreferences prefs;
  CheckBoxPreference activateCheckBox;
  
  ListPreference swipeDownPref;
  ListPreference swipeUpPref;
  ListPreference swipeRightPref;
  ListPreference swipeLeftPref;
  
  String defaultValue = "1";
  Boolean flag_UCSSMS = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // The theme is set before super.onCreate because a theme must be applied before the activity's
    // views are created.
    if (prefs.getBoolean("whitetheme", false)) {
      setTheme(R.style.AppThemeWhite);
    }
    
    super.onCreate(savedInstanceState);
    
    getIntent().getExtras();
    
    addPreferencesFromResource(R.xml.sms_prefs);
    
    activateCheckBox = (CheckBoxPreference) findPreference("ActivateUCSsms");
    
    swipeDownPref = (ListPreference) findPreference("sms_swipe_down_pref_l");
    swipeUpPref = (ListPreference) findPreference("sms_swipe_up_pref_l");
    swipeRightPref = (ListPreference) findPreference("sms_swipe_right_pref_l");
    swipeLeftPref = (ListPreference) findPreference("sms_swipe_left_pref_l");
    
     // getEntry returns the label for the stored value, or null when no entry matches, which
     // leaves the summary blank.
     swipeDownPref.setSummary(swipeDownPref.getEntry());
     swipeUpPref.setSummary(swipeUpPref.getEntry());
     swipeRightPref.setSummary(swipeRightPref.getEntry());
     swipeLeftPref.setSummary(swipeLeftPref.getEntry());
         
     prefs.registerOnSharedPreferenceChangeListener(this); 
    
  }
    
  @Override
  public boolean onPreferenceChange (Preference pref, Object obj){
    return true;
  }
  
  @Override
  public boolean onPreferenceClick (Preference pref){
    return true;
  }

  @Override
  public void onStop(){
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onStop();
  }

 @Override
 public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
 {
    // Any swipe key refreshes all four summaries, not only the one that changed.
    if(key.startsWith("sms_swipe_"))
    {
      swipeDownPref.setSummary(swipeDownPref.getEntry());
      swipeUpPref.setSummary(swipeUpPref.getEntry());
      swipeRightPref.setSummary(swipeRightPref.getEntry());
      swipeLeftPref.setSummary(swipeLeftPref.getEntry());
    }
    // Matched by prefix of the checkbox key. The service intent carries "button" = 3, and the
    // return ends handling for this key.
    if(key.startsWith(activateCheckBox.getKey())){
      Intent updateWidget = new Intent(this, UpdateWidget.class);
      updateWidget.putExtra("button", 3);
      this.startService(updateWidget);
      return;
    }
    
 }
  
  @Override
  public void onResume()
  {
    // Registers again after onStop removed the listener, so summaries follow changes once the
    // screen is back in the foreground.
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
