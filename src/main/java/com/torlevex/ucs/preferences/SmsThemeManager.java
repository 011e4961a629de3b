/*
 * Preference screen for SMS theming. A tap on the choose row builds a single-choice dialog from
 * the installed packages whose names start with com.ucs.theme, with DEFAULT always first. The
 * dialog's row, OK and Cancel listeners all call onThemeSelected. A row tap stores the pending
 * name and package in fields, and only OK commits them and refreshes the row summary. The
 * text-size list summaries follow preference changes through a listener that is registered in
 * onCreate and onResume and removed in onStop and onDestroy.
 */
package com.torlevex.ucs.preferences;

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

import com.torlevex.ucs.R;

import java.util.List;

public class SmsThemeManager extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	Preference choosePref;
	Preference previewPref;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ListAdapter themeAdapter;
	String selectedTheme, selectedPackage,currentLabel,defaultLabel,chooseLabel;
	SharedPreferences defaultPrefs;
	ListPreference textSizePref;

	Boolean changed=false;

	/**
	 * Slot 0 is DEFAULT, and slots from 1 on are refilled in install-list order each time the
	 * dialog opens, so a dialog row index selects the matching slot.
	 */
	String[] themeNames = new String[50];
	String[] themePackages = new String[50];

	public void showThemeDialog() {
		List<ApplicationInfo> allInstalledAppInfo = getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);

		themeNames[0] = "DEFAULT";
		themePackages[0] = "com.ucs.theme.DEFAULT";
		int themeCount=0;

		for (ApplicationInfo info : allInstalledAppInfo) {
			String name = info.packageName;
			if (name.startsWith("com.ucs.theme")) {
				// Pre-increment leaves slot 0 for DEFAULT, so the first theme found goes to slot
				// 1.
				themeCount += 1;
				themeNames[themeCount] = info.loadLabel(getPackageManager()).toString();
				themePackages[themeCount] = name;
			}
		}


		// Only the filled slots are copied, so two theme packages give three rows: DEFAULT and the
		// two labels.
		String[] adapterNames = new String[themeCount+1];
		for (int i =0; i<=themeCount;i++) adapterNames[i]= themeNames[i];

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		themeAdapter = new ArrayAdapter<String>(this,
				R.layout.dialog_layout, adapterNames);
		// Reloaded on each open, so a row picked and then cancelled does not carry over to the
		// next open.
		selectedTheme = prefs.getString("ucs_current_theme_sms", "DEFAULT");
		selectedPackage = prefs.getString("ucs_current_theme_package_sms", "com.ucs.theme.DEFAULT");

		// preselect the stored theme in the list
		int checked = 0;
		// Compares the stored label without case. If nothing matches, checked stops at
		// adapterNames.length, one past the last row.
		for (; checked < adapterNames.length && !selectedTheme.equalsIgnoreCase(adapterNames[checked]); checked++) {}

			dialog.setSingleChoiceItems(themeAdapter, checked, new SmsThemeChoiceListener(this));

			dialog.setTitle(R.string.dialog_choose_theme_title);
		dialog.setNegativeButton(R.string.button_cancel,new SmsThemeCancelListener(this) );
		dialog.setPositiveButton(R.string.button_ok,new SmsThemeOkListener(this) );
		dialog.create().show();
	}

	protected void onThemeSelected(DialogInterface dialog, int which) {
        // Row taps pass their index, which is 0 or more. Button codes are negative and leave the
        // pending choice as it is.
        if (which >= 0) {
            selectedTheme = themeNames[which];
			selectedPackage = themePackages[which];
		}

		// BUTTON1 is the positive button. Cancel reaches this method too but fails the test and
		// leaves the stored theme unchanged.
		if (which == DialogInterface.BUTTON1) {
			editor.putString("ucs_current_theme_sms", selectedTheme);
			editor.putString("ucs_current_theme_package_sms", selectedPackage);
			editor.commit();
			// Rebuilds the summary exactly as onCreate does, so the new theme name shows without
			// reopening the screen.
			choosePref.setSummary(chooseLabel+"\n"+currentLabel+": "+prefs.getString("ucs_current_theme_sms", defaultLabel));
			}
		}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// setTheme has to come before super.onCreate so the white theme is applied before the
		// screen is built.
		if(defaultPrefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);
		super.onCreate(savedInstanceState);
		currentLabel = this.getString(R.string.string_CURRENT);
		defaultLabel = this.getString(R.string.string_DEFAULT);
		chooseLabel = this.getString(R.string.sms_choose_theme);
		addPreferencesFromResource(R.xml.stm_prefs);
		choosePref = findPreference("choose_sms_theme_pref");
		previewPref = findPreference("preview_sms_theme_pref");
		choosePref.setOnPreferenceClickListener(this);
		previewPref.setOnPreferenceClickListener(this);
		// Reads the same default preferences file as defaultPrefs. This handle is used for the
		// theme keys and their editor.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		choosePref.setSummary(chooseLabel+"\n"+currentLabel+": "+prefs.getString("ucs_current_theme_sms", defaultLabel));

		textSizePref = (ListPreference)findPreference("sms_text_size");
		// Sets the first summary from the current entry. Later changes are picked up by
		// onSharedPreferenceChanged.
		textSizePref.setSummary(textSizePref.getEntry());
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);
		}


	@Override
	public void onDestroy() {
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false would make the framework reject the new value instead of storing it.
		return false;
		}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == choosePref) {
			this.showThemeDialog();
			}
		if (preference == previewPref) {
			startActivity(new Intent("com.torlevex.ucs.previewsms"));
			}
		// false leaves the click unconsumed, so the framework's default handling still runs.
		return false;
		}

	@Override
	public void onResume() {
		// onStop removes the listener, so it is added again here for when the screen returns.
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
		}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any key starting with sms_text is cast to ListPreference, so every such key has to be a
		// list preference on this screen.
		if ((key.startsWith("sms_text"))) {
			ListPreference pref = (ListPreference) findPreference(key);
			pref.setSummary(pref.getEntry());
			}
		}

	@Override
	public void onStop(){
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
		}
	}
