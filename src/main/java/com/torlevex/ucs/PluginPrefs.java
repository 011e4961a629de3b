package com.torlevex.ucs;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.torlevex.ucs.preferences.PluginPreference;

import java.util.List;

// Complex preferences displayed on 'Plugins' tab.
public class PluginPrefs extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	// Preferences displayed.
	PluginPreference uhcPref;
	PluginPreference findmePref;
	PluginPreference themePref;
	PluginPreference stockPicsPref;
	
	// Pro or free version?
	String 	mode;
	
	Boolean licensed = false;
	
	// Availability of known plugins.
	Boolean findmeInstalled = false;
	Boolean themeViewerInstalled = false;
	
	// Opens Find Me settings, or its market page if it is not installed.
	private void openFindMe()
	{
		if (findmeInstalled)
		{
			Intent findme = new Intent();
			findme.setClassName("com.torlevex.ucs.plugin.findme", "com.torlevex.ucs.plugin.findme.Settings");
			if (canResolve(findme))
				startActivity(findme);
		}
		else
		{
			Intent findme = new Intent(Intent.ACTION_VIEW);
			findme.setData(Uri.parse("market://details?id=com.torlevex.ucs.plugin.findme"));
			startActivity(findme);
		}
	}
	
	// Matches a given intent with a resolvable component and returns the result. 		
	private boolean canResolve(Intent intent)
	{
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0)
			return true;
		else 
			return false;
	}
	
	// Opens Theme Viewer settings, or its market page if it is not installed.
	private void openThemeViewer()
	{
		if (themeViewerInstalled)
		{
			Intent exported = new Intent();
			exported.setClassName("com.torlevex.ucs.plugin.themeviewer", "com.torlevex.ucs.plugin.themeviewer.Settings");
			if (canResolve(exported))
				startActivity(exported);
		}
		else
		{
			Intent exported = new Intent(Intent.ACTION_VIEW);
			exported.setData(Uri.parse("market://details?id=com.torlevex.ucs.plugin.themeviewer"));
			startActivity(exported);
		}
	}
	
	private void showLicenseWarning()
	{
		AlertDialog.Builder   	dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.warning_licensed_only_title);
		dialog.setMessage(R.string.warning_licensed_only_text);
		dialog.setPositiveButton(R.string.button_ok, null);
		dialog.create().show();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		Intent slavePlugin;
		super.onCreate(savedInstanceState);
		mode = getIntent().getExtras().getString("mode");
		if (mode.equals("3"))
			licensed = true;
		else 
			licensed = false;
		
        setContentView(R.layout.plugin_mixed_prefs_layout);
		
		addPreferencesFromResource(R.xml.plugin_prefs);
		
		findmePref = (PluginPreference)findPreference("ucs_plugins_findme_pref");
		findmePref.setOnPreferenceClickListener(this);
		
		themePref = (PluginPreference)findPreference("ucs_plugins_themepreviewer_pref");
		themePref.setOnPreferenceClickListener(this);
		
		uhcPref = (PluginPreference)findPreference("uhc_pref");
		uhcPref.setOnPreferenceClickListener(this);
		
		stockPicsPref = (PluginPreference)findPreference("ucs_plugins_stockpics_pref");
		stockPicsPref.setOnPreferenceClickListener(this);
		
		// Intent used to check for installed plugins.
		slavePlugin = new Intent();
		
		// Check if Find Me is installed.
		slavePlugin.setClassName("com.torlevex.ucs.plugin.findme", "com.torlevex.ucs.plugin.findme.Settings");
		if (canResolve(slavePlugin))
		{
			findmeInstalled = true;
			findmePref.setStatusIcon(this, R.drawable.phone_btn_answer_pressed);
		}
		
		// Check if Theme Viewer is installed.
		slavePlugin.setClassName("com.torlevex.ucs.plugin.themeviewer", "com.torlevex.ucs.plugin.themeviewer.Settings");
		if (canResolve(slavePlugin))
		{
			themeViewerInstalled = true;
			themePref.setStatusIcon(this, R.drawable.phone_btn_answer_pressed);
		}
	}

	public boolean onPreferenceClick(Preference preference)
	{
		if (!licensed) 
			showLicenseWarning();
		else {
		// Find Me
		if (preference == findmePref)
		{
			openFindMe();
		}
		
		// Theme Previewer
		if (preference == themePref)
		{
			openThemeViewer();
		}
		
		// Standalone syncer
		if (preference == uhcPref)
		{
			startActivity(new Intent("com.torlevex.ucs.standalonesyncer"));
		}
		
		// Stock pics.
		if (preference == stockPicsPref)
		{
			startActivity(new Intent("com.torlevex.ucs.stockpics"));
		}
	}
		
		return true;
	}
	
	public void onRestart()
	{
		super.onRestart();
		findmeInstalled = false;
		themeViewerInstalled = false;
		findmePref.setStatusIcon(this, R.drawable.plugin_status_off);
		themePref.setStatusIcon(this, R.drawable.plugin_status_off);

		// Intent used to check for installed plugins.
		Intent slavePlugin = new Intent();
		
		// Check if Find Me is installed.
		slavePlugin.setClassName("com.torlevex.ucs.plugin.findme", "com.torlevex.ucs.plugin.findme.Settings");
		if (canResolve(slavePlugin))
		{
			findmeInstalled = true;
			findmePref.setStatusIcon(this, R.drawable.phone_btn_answer_pressed);
		}
		
		// Check if Theme Viewer is installed.
		slavePlugin.setClassName("com.torlevex.ucs.plugin.themeviewer", "com.torlevex.ucs.plugin.themeviewer.Settings");
		if (canResolve(slavePlugin))
		{
			themeViewerInstalled = true;
			themePref.setStatusIcon(this, R.drawable.phone_btn_answer_pressed);
		}		
	}
}
