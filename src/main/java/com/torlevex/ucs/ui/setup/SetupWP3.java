package com.torlevex.ucs.ui.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.service.InCallService;

import java.util.List;

/**
 * Theme page. It lets the user pick an installed theme package, start a preview, and change the
 * call text and colour options from swp3.
 */
@SuppressWarnings("deprecation")
public class SetupWP3 extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
		OnPreferenceClickListener {
	
	ImageButton nextButton;
	ImageButton previousButton;
	Button findThemesButton;	
	Preference chooseThemePref;
	Preference previewThemePref;
	
	Context context;
    SharedPreferences defaultPrefs;
	SharedPreferences.Editor prefEditor;
	/**
	 * Decides which key pair onThemeSelected writes: true writes ucs_current_theme and its
	 * package, false writes the _unknown pair.
	 */
	boolean chooseThemeMode=false;

	
	ListAdapter themeAdapter;
	/**
	 * Fixed capacity of 50. Slot 0 is always DEFAULT, which leaves room for 49 installed theme
	 * packages.
	 */
	String[] themeNames = new String[50];
	String[] themePackages = new String[50];
	SharedPreferences prefs;
	
	String selectedThemeName;
	String selectedThemePackage;
	
	
	//Handle the Theme Selection Dialog event
	protected void onThemeSelected(DialogInterface dialog, int which) {
		
		// Non-negative values are list positions from tapping an item. The dialog's button
		// constants are negative, so a tap only records the choice.
		if (which >=0) {
			selectedThemeName = themeNames[which];
			selectedThemePackage =  themePackages[which];
		}
		 
		// Only OK saves; cancel leaves the stored theme as it was. What gets written is the last
		// tapped item, or the saved theme preset by showThemeDialog when nothing was tapped.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			
			if(chooseThemeMode) {
				prefEditor.putString("ucs_current_theme", selectedThemeName);
				prefEditor.putString("ucs_current_theme_package", selectedThemePackage);
			} else {
				prefEditor.putString("ucs_current_theme_unknown", selectedThemeName);
				prefEditor.putString("ucs_current_theme_package_unknown", selectedThemePackage);
			}
			// commit stores both values before the service is started, so the service reads the
			// new theme.
			prefEditor.commit();
			//Update the UCS now that there is a new theme established	 
			ContactUtils.startSlaveService(context);    
		}
				
	}//end onThemeSelected

	//Fill the theme arrays from the installed theme packages and display the Theme selection dialog.
	public void showThemeDialog(boolean which) {
		int index;
		boolean foundCurrentTheme = false;
		
		/*
		Check the installed Theme packages and populate the themeNames and themePackages arrays.
		The DEFAULT theme always takes the first entry.
		*/
		
		List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0+128);
		themeNames[0]= "DEFAULT";		//Add "Default" entry by default
		themePackages[0]= "com.ucs.theme.DEFAULT";
		index = 0; 
		
		//Go through the list of packages and extract the ones whose name starts with com.ucs.theme
		//eg. com.ucs.themeblue	
		for(ApplicationInfo pkg: apps) {
			// Every package whose name starts with com.ucs.theme is listed under its
			// app label. After the loop, index is the last filled slot.
			if (pkg.packageName.startsWith("com.ucs.theme")) {
				index ++;
				themeNames[index] = pkg.loadLabel(getPackageManager()).toString();
				themePackages[index] = pkg.packageName;
			}
		}
		
		/*
		 * Copy the found theme names into the themeListEntries array shown by the selection dialog.
		 */
		String[] themeListEntries = new String[index+1];
		// Only slots 0..index are copied, so names left in the reused arrays by an earlier, longer
		// scan are not shown.
		for (int kk=0;kk<=index;kk++){
			themeListEntries[kk]=themeNames[kk];
		}	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		themeAdapter =new ArrayAdapter<String>(this, R.layout.dialog_layout, themeListEntries);
		
		
		// This reads the same key pair that onThemeSelected will write. The preset values mean
		// that pressing OK without tapping an item saves the current theme again.
		if (which) {	
			selectedThemeName = defaultPrefs.getString("ucs_current_theme", "DEFAULT");
			selectedThemePackage = defaultPrefs.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
			
		}else {
			selectedThemeName = defaultPrefs.getString("ucs_current_theme_unknown", "DEFAULT");
			selectedThemePackage = defaultPrefs.getString("ucs_current_theme_package_unknown", "com.ucs.theme.DEFAULT");
		}
		index = 0;
		
		//Find the entry matching the saved theme name; it becomes the checked item of the dialog
		while ((index < themeListEntries.length) && (!foundCurrentTheme)) {
			if (selectedThemeName.equalsIgnoreCase(themeListEntries[index])) {
				foundCurrentTheme = true;
				//We need to decrement the index for this to work as the last index is incremented irresepective of whether the loop will break on this iteration
				//or not. A side effect of the while...if construction
				index --;
			}
			index ++;
		}
		builder.setSingleChoiceItems(themeAdapter, index, new SetupWp3FirstDialogListener(this));
		builder.setTitle(R.string.dialog_choose_theme_title);
		builder.setNegativeButton(R.string.button_cancel, new SetupWp3SecondDialogListener(this));
		builder.setPositiveButton(R.string.button_ok, new SetupWp3ThirdDialogListener(this));
		builder.create().show();
		
	}//showThemeDialog
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    if (prefs.getBoolean("whitetheme", false)) {
            setTheme(R.style.AppThemeWhiteFullscreen);
    	}
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_p3);
		
        context=this;
        
        getIntent().getExtras();

		findThemesButton = (Button) findViewById(R.id.btn_find_themes);

		findThemesButton.setOnClickListener(new SetupWP3ChooseThemeListener(this));
		
		nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp3GoP4Listener(this));
		
		previousButton = (ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp3GoP2Listener(this));

		addPreferencesFromResource(R.xml.swp3);

		chooseThemePref = findPreference("choose_theme_pref");
		previewThemePref = findPreference("preview_theme_pref");
		
		chooseThemePref.setOnPreferenceClickListener(this);
		previewThemePref.setOnPreferenceClickListener(this);
		
      defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      prefEditor  = defaultPrefs.edit();
		
		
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
		// The mode is set before the dialog opens, so OK writes the main theme keys.
		if (preference == chooseThemePref) {
			chooseThemeMode = true;
			showThemeDialog(chooseThemeMode);
		}
		
		if( preference == previewThemePref) {
			
			// The number is committed before the service is started, so it is already stored when
			// the service starts.
			Intent inCallIntent = new Intent(context, InCallService.class);		
			inCallIntent.putExtra("show", true);
			prefEditor.putString("current_number", "555");
			prefEditor.commit();
			inCallIntent.putExtra("isPreview", true);
			context.startService(inCallIntent);
			
		}
		// Returning false leaves the click unconsumed, so the default click handling of the
		// preference still runs.
		return false;
	}

	@Override
    public void onResume() {
        //Register the preference change listener
		prefs.registerOnSharedPreferenceChangeListener(this);
        super.onResume();

    }


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
				
		if (key.startsWith("call_text")) {
			// Every key beginning with call_text must belong to a ListPreference on this screen;
			// otherwise the cast or setSummary fails.
			ListPreference p = (ListPreference) findPreference(key);
			p.setSummary(p.getEntry());
		}
		
		
		if (key.startsWith("time_color") || key.startsWith("name_color") || key.startsWith("number_color") || key.startsWith("override_theme_color")) {
			
			//Update the UCS with the changed colours
			ContactUtils.startSlaveService(context);
		}
	}//end onSharedPreferenceChanged()
	
	@Override
    public void onStop(){
       //Unregister the preference change listener
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    } 

}
