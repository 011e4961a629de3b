/*
 * Settings screen holding three SMS template texts and a one-shot default text, loaded from
 * R.xml.sms_reject_prefs. Each EditTextPreference shows its current text as its summary. A
 * shared-preference listener refreshes all four summaries when any of their keys changes. The
 * listener follows the lifecycle: it is registered in onCreate and onResume and removed in onStop
 * and onDestroy.
 */
package com.torlevex.ucs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SmsRejectSettings extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  SharedPreferences prefs;
  EditTextPreference template1Pref;
  EditTextPreference template2Pref;
  EditTextPreference template3Pref;
  EditTextPreference oneShotTextPref;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    if (prefs.getBoolean("whitetheme", false)) {
      setTheme(R.style.AppThemeWhite);
    }
    
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.sms_reject_prefs);
    
    oneShotTextPref = (EditTextPreference) findPreference("default_oneshot_sms_text");
    template1Pref = (EditTextPreference) findPreference("sms_template_1");
    template2Pref = (EditTextPreference) findPreference("sms_template_2");
    template3Pref = (EditTextPreference) findPreference("sms_template_3");

    // getText returns the stored string, or null when none is set, which leaves the summary blank.
    template1Pref.setSummary(template1Pref.getText());
    template2Pref.setSummary(template2Pref.getText());
    template3Pref.setSummary(template3Pref.getText());
    oneShotTextPref.setSummary(oneShotTextPref.getText());
    
    prefs.registerOnSharedPreferenceChangeListener(this); 
  }
    
  @Override
  public boolean onPreferenceChange (Preference pref, Object obj){
    // Returns false for every preference; this only takes effect for preferences that have this
    // object set as their change listener.
    return false;
  }
  
  @Override
  public boolean onPreferenceClick (Preference pref){
    return false;
  }

  @Override
  public void onStop(){
    // Together with the registration in onResume, this limits summary updates to the time the
    // screen is in the foreground. The null checks keep these calls from throwing if prefs was
    // never assigned.
    if(prefs != null)
      prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onStop();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
  {
    // The prefix "sms_template_" covers sms_template_1 to sms_template_3, and any matching key
    // refreshes all four summaries.
    if(key.startsWith("sms_template_") || key.startsWith("default_oneshot_sms_text") )
    {
      template1Pref.setSummary(template1Pref.getText());
      template2Pref.setSummary(template2Pref.getText());
      template3Pref.setSummary(template3Pref.getText());
      oneShotTextPref.setSummary(oneShotTextPref.getText());
    }
  }
  
  @Override
  public void onResume()
  {
    if(prefs != null)
      prefs.registerOnSharedPreferenceChangeListener(this);
    super.onResume();
  }
  
  @Override
  public void onDestroy()
  {
    if(prefs != null)
      prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }
}
