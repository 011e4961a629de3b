/*
 * Settings screen for SMS appearance: one entry opens a single-choice dialog of installed theme
 * packages, another opens a preview screen, and a list sets the text size. The dialog is filled
 * from installed applications whose package name starts with "com.ucs.theme", with a built-in
 * DEFAULT entry first. The chosen label and package are held in fields and are written to
 * "ucs_current_theme_sms" and "ucs_current_theme_package_sms" only when onThemeChosen receives the
 * positive-button code. prefs and appPrefs both open the default preferences, so the listener on
 * appPrefs also sees theme writes but only reacts to "sms_text" keys.
 */
package com.torlevex.ucs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.List;

public class SmsThemeManager extends PreferenceActivity implements
  SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  Preference chooseThemePref;
  Preference previewThemePref;
  SharedPreferences prefs,appPrefs;
  SharedPreferences.Editor prefsEditor;
  ListPreference textSizePref;
  
  String defaultLabel,currentLabel,chooseThemeLabel;
  Boolean flag_UCSSMS = false;
  ListAdapter themeAdapter;
  String selectedThemeName;
  String selectedThemePackage;
  /**
   * Parallel arrays: index i in themeLabels and themePackages describes the same theme. Slot 0 is
   * DEFAULT, installed themes start at 1, and the capacity is fixed at 50.
   */
  String[] themeLabels = new String[50];
  String[] themePackages = new String[50];
  
  public void showThemeChooser() 
  {
    List<ApplicationInfo> packList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
 
    themeLabels[0] = "DEFAULT";
    themePackages[0] = "com.ucs.theme.DEFAULT";
    int count = 0;
    // count is pre-incremented, so two matching packages land at indexes 1 and 2, and count ends
    // at 2.
    for (ApplicationInfo packInfo : packList)
    {
      if(packInfo.packageName.startsWith("com.ucs.theme"))
      {
        themeLabels[++count]=packInfo.loadLabel(getPackageManager()).toString();
        themePackages[count]=packInfo.packageName;
      }
    }
    
    // Copies only the filled slots, count + 1 entries (3 for DEFAULT plus two themes), so the
    // dialog shows no null rows.
    String[] themepacks = new String[count+1];
    for(int i= 0;i<=count;i++)
    {
      themepacks[i] = themeLabels[i];
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    themeAdapter = new ArrayAdapter<String>(this, R.layout.dialog_layout,themepacks);
    // Because the current choice is preloaded, pressing OK without picking a row saves the stored
    // theme again.
    selectedThemeName = prefs.getString("ucs_current_theme_sms", "DEFAULT");
    selectedThemePackage = prefs.getString("ucs_current_theme_package_sms", "com.ucs.theme.DEFAULT");
    int pick;
    // Finds the stored label case-insensitively; if nothing matches, the loop leaves pick at
    // themepacks.length.
    for(pick = 0;pick < themepacks.length ; pick++)
    {
      if(selectedThemeName.equalsIgnoreCase(themepacks[pick]))
      {
        break;
      }
    }
    builder.setSingleChoiceItems(this.themeAdapter, pick, new ThemeSelectionListener(this));
    builder.setTitle(R.string.dialog_choose_theme_title);
    builder.setNegativeButton(R.string.button_cancel, new ThemeCancelListener2(this));
    builder.setPositiveButton(R.string.button_ok, new ThemeConfirmListener(this));
    AlertDialog dialog = builder.create();
    dialog.show();
  }
  

  protected void onThemeChosen(DialogInterface dialog, int itemindex) 
  {
    // Non-negative values are list positions. They index themeLabels and themePackages directly
    // because the dialog rows were copied from them in the same order.
    if(itemindex >= 0)
    {
      selectedThemeName = themeLabels[itemindex];
      selectedThemePackage = themePackages[itemindex];
    }
    // BUTTON1 has the same value as the positive button, -1. A list tap or any other button code
    // only updates the fields and saves nothing.
    if(itemindex == DialogInterface.BUTTON1)
    {
      prefsEditor.putString("ucs_current_theme_sms", selectedThemeName);
      prefsEditor.putString("ucs_current_theme_package_sms", selectedThemePackage);
      prefsEditor.commit();
      
      // Rebuilt from the value just committed, in the form "<chooseThemeLabel>\n<currentLabel>:
      // <theme name>".
      chooseThemePref.setSummary(chooseThemeLabel
          +"\n"+currentLabel+": "+prefs.getString("ucs_current_theme_sms", defaultLabel));
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    appPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    if (appPrefs.getBoolean("whitetheme", false)) {
      setTheme(R.style.AppThemeWhite);
    }
    
    super.onCreate(savedInstanceState);
    
    currentLabel = getString(R.string.string_CURRENT);
    defaultLabel = getString(R.string.string_DEFAULT);
    chooseThemeLabel = getString(R.string.sms_choose_theme);
        
    addPreferencesFromResource(R.xml.stm_prefs);
    
    chooseThemePref = findPreference("choose_sms_theme_pref");
    previewThemePref = findPreference("preview_sms_theme_pref");
    
    chooseThemePref.setOnPreferenceClickListener(this); 
    previewThemePref.setOnPreferenceClickListener(this); 
    
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // This single editor is reused by onThemeChosen for every commit.
    prefsEditor = prefs.edit();
    
    
    chooseThemePref.setSummary(chooseThemeLabel
          +"\n"+currentLabel+": "+prefs.getString("ucs_current_theme_sms", defaultLabel));
    
    
    textSizePref = (ListPreference) findPreference("sms_text_size");
    textSizePref.setSummary(textSizePref.getEntry());
    
    appPrefs.registerOnSharedPreferenceChangeListener(this);
  }
    
  @Override
  public boolean onPreferenceChange (Preference pref, Object obj){
    return false;
  }
  
  @Override
  public boolean onPreferenceClick (Preference pref){
    // Both checks run independently, and the method returns false for every click.
    if(pref == chooseThemePref)
    {
      showThemeChooser();
    }
    if( pref == previewThemePref)
    {
      startActivity(new Intent("com.torlevex.ucs.previewsms"));
    }
    return false;
  }

  @Override
  public void onStop(){
    appPrefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onStop();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
  {
    // Assumes every key starting with "sms_text", such as "sms_text_size", belongs to a
    // ListPreference on this screen; findPreference returns null for keys that are not on it.
    if(key.startsWith("sms_text") )
    {
      ListPreference p = (ListPreference) findPreference(key);
      p.setSummary(p.getEntry());
    }
  }
 
  
  @Override
  public void onResume()
  {
    appPrefs.registerOnSharedPreferenceChangeListener(this);
    super.onResume();
  }
  
  
  @Override
  public void onDestroy()
  {
    appPrefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }
  
  
  
}
