/*
 * Wizard page for choosing and previewing call-screen themes. showThemeChooser treats every
 * installed package whose name starts with com.ucs.theme as a theme and lists it after a built-in
 * DEFAULT entry. The dialog's listener objects route taps and button presses to onThemeSelected,
 * which on OK writes the chosen name and package to either the known-number or unknown-number
 * keys, commits, and reloads CallNotifier. Preview starts InCallService with preview extras.
 * Changes to color keys also trigger a reload. The launching intent must carry a "mode" string
 * extra.
 */
package com.torlevex.ucs;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import java.util.List;

public class SetupWP3 extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceChangeListener,
	Preference.OnPreferenceClickListener{
		String mode;
		Button findThemesButton;
		Context context;	
		SharedPreferences defaultPrefs;
		SharedPreferences.Editor prefsEditor;
		ListAdapter themeListAdapter;
		String selectedThemeName;
		String selectedThemePackage;
	    Preference chooseThemePref; 
	    Preference previewThemePref; 
		ImageButton nextButton;
		ImageButton previousButton;
		SharedPreferences prefs;
		/**
		 * Read by onThemeSelected to pick the known or unknown key pair. It is set to true only
		 * when the choose-theme preference is clicked.
		 */
		boolean isChoosingTheme=false;
	    /**
	     * Index 0 holds DEFAULT and installed theme n is stored at index n, so these arrays hold
	     * DEFAULT plus up to 49 themes.
	     */
	    String[] themeLabels = new String[50];    
	    String[] themePackages = new String[50];		
		
	    /* Called from the theme dialog listeners */
	    protected void onThemeSelected(DialogInterface dialog, int which) {


	    	// Item taps only update the pending selection; nothing is written until OK.
	    	if(which >= 0) {
	    		selectedThemeName = themeLabels[which];
	    		selectedThemePackage = themePackages[which];
	    	}
	    	// -1 is DialogInterface.BUTTON_POSITIVE. Cancel (-2) falls through without saving.
	    	if (which == -1) {

	    		if(isChoosingTheme == true) {
	    			// Theme for known numbers
		    		prefsEditor.putString("ucs_current_theme", selectedThemeName);
		    		prefsEditor.putString("ucs_current_theme_package", selectedThemePackage);						
				} else {
		    		prefsEditor.putString("ucs_current_theme_unknown", selectedThemeName);
		    		prefsEditor.putString("ucs_current_theme_package_unknown", selectedThemePackage);						
				}
	    			
				

	    		// commit writes synchronously, so the stored theme is on disk before CallNotifier
	    		// rereads its settings on the next line.
	    		prefsEditor.commit();

	    		CallNotifier.getInstance().reloadSettings(context); 
	    		
	    	}
	
	    }	    
		
		/**
		 * The parameter shadows the field of the same name. Here it only decides which stored
		 * theme to preselect, while onThemeSelected reads the field.
		 */
		public void showThemeChooser(boolean isChoosingTheme) {

	        List<ApplicationInfo> infos = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
	        themeLabels[0] = "DEFAULT";
	        themePackages[0] = "com.ucs.theme.DEFAULT";
	        int themeCount=0;
	        for(ApplicationInfo info : infos) {
	            // Any installed package whose name starts with com.ucs.theme counts as a theme.
	            // Its label comes from the package manager's label for the application.
	            if(info.packageName.startsWith("com.ucs.theme")) {
	                // The count is incremented before storing, so installed themes fill indices 1
	                // to themeCount after DEFAULT at 0.
	                themeCount++;
	                themeLabels[themeCount] = info.loadLabel(getPackageManager()).toString();
	                themePackages[themeCount] = info.packageName;
	            }
	        } 
	        // The labels are copied into an exact-size array so the adapter shows no empty slots.
	        // For example, with two themes installed, the array has three entries.
	        String[] arrayThemeLabels = new String[themeCount+1];
	        for(int i = 0; i <= themeCount; i++) {
	        	arrayThemeLabels[i] = themeLabels[i];
	        }
	        
			AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(this);

			themeListAdapter = new ArrayAdapter<String>(this, R.layout.dialog_layout, arrayThemeLabels);

			// Preselect the currently stored theme
			if(isChoosingTheme) {
				// The pending selection starts as the stored theme, so pressing OK without tapping
				// anything writes the same values back.
				selectedThemeName = defaultPrefs.getString("ucs_current_theme", "DEFAULT");
				selectedThemePackage = defaultPrefs.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");			
			} else {
				selectedThemeName = defaultPrefs.getString("ucs_current_theme_unknown", "DEFAULT");
				selectedThemePackage = defaultPrefs.getString("ucs_current_theme_package_unknown", "com.ucs.theme.DEFAULT");			
			}

			int selectItem = 0;
			// The loop stops at the first label that matches the stored name, ignoring case. For
			// example, a stored "DEFAULT" gives index 0. With no match, selectItem ends equal to
			// the array length.
			for(; selectItem < arrayThemeLabels.length && !selectedThemeName.equalsIgnoreCase(arrayThemeLabels[selectItem]); selectItem++) {
			}
			dialogueBuilder.setSingleChoiceItems(themeListAdapter, selectItem, new ThemeChoiceListener(this));
			dialogueBuilder.setTitle(R.string.dialog_choose_theme_title);
			dialogueBuilder.setNegativeButton(R.string.button_cancel, new ThemeCancelListener(this));
			dialogueBuilder.setPositiveButton(R.string.button_ok, new ThemeOkListener(this));

		    dialogueBuilder.create().show();
			
		}
	    
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            if (prefs.getBoolean("whitetheme", false))
            	setTheme(R.style.AppThemeWhiteFullscreen);
            super.onCreate(savedInstanceState);        
            setContentView(R.layout.swizard_layout_p3);
            context = this;
            Bundle i = getIntent().getExtras();
            mode = i.getString("mode");

            findThemesButton = (Button) findViewById(R.id.btn_find_themes);
            findThemesButton.setOnClickListener(new SetupWP3FindThemesClickListener(this));            
        	
    		nextButton = (ImageButton) findViewById(R.id.button_next);
        	nextButton.setHapticFeedbackEnabled(true);
            nextButton.setOnClickListener(new SetupWP3NextClickListener (this));
            
            previousButton = (ImageButton) findViewById(R.id.button_previous);
            previousButton.setHapticFeedbackEnabled(true);
            previousButton.setOnClickListener(new SetupWP3PreviousClickListener (this));      

            addPreferencesFromResource(R.xml.swp3);   
            chooseThemePref = findPreference("choose_theme_pref");
            previewThemePref = findPreference("preview_theme_pref");
            
            chooseThemePref.setOnPreferenceClickListener(this);
            previewThemePref.setOnPreferenceClickListener(this);
            
			// Both prefs and defaultPrefs are the app's default preferences. Writes through
			// prefsEditor therefore also reach this activity's onSharedPreferenceChanged.
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefsEditor = defaultPrefs.edit();	      
			
	        prefs.registerOnSharedPreferenceChangeListener(this);        
        }
	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference == chooseThemePref) {
			isChoosingTheme=true;
			showThemeChooser(isChoosingTheme);
		}		
		if(preference == previewThemePref) {
			// current_number is committed as "555" before the service starts. The intent carries
			// show and isPreview set to true.
			Intent intent = new Intent(context, com.torlevex.ucs.InCallService.class);
			intent.putExtra("show", true);
			prefsEditor.putString("current_number", "555");
			prefsEditor.commit();
			intent.putExtra("isPreview", true);
			context.startService(intent);
		}
		// Returning false leaves the click to the default preference handling as well.
		return false;
	}

	@Override
	public void onResume() {
		prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {

		// Keys starting with call_text are cast to ListPreference, so every such key must be a
		// list preference in swp3.
		if (key.startsWith("call_text")) {
			ListPreference tmp = (ListPreference) findPreference(key);
			tmp.setSummary(tmp.getEntry());
		}	
		// Only these color-related prefixes make the notifier reload; other keys are ignored.
		if (key.startsWith("time_color") || key.startsWith("name_color") || key.startsWith("number_color") || key.startsWith("override_theme_color")) {
			CallNotifier.getInstance().reloadSettings(context);
		}

	}

	@Override
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this); 
		super.onStop();
	}
	
}
