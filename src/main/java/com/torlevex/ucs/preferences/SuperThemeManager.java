/*
 * Preference screen for call-screen theming and preview. A tap on the choose row opens a dialog of
 * DEFAULT plus the installed com.ucs.theme packages. Its row, OK and Cancel listeners call
 * onThemeSelected, which commits on OK to the known or unknown key pair, chosen by useKnownTheme.
 * The preview rows start InCallService with fixed sample extras. Color pickers keep an ARGB
 * summary. Changes to many display keys restart the service through
 * ContactUtils.startSlaveService, using a listener that is registered in onCreate and onResume and
 * removed in onStop and onDestroy.
 */
package com.torlevex.ucs.preferences;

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
import android.widget.ListAdapter;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.service.InCallService;
import com.torlevex.ucs.ui.views.ColorPickerPreference;

import java.util.List;

public class SuperThemeManager extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static String logTag = "UCS_STM";
	Context context;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ListAdapter themeAdapter;
	String selectedTheme;
	String selectedPackage;

	Preference chooseThemePref;
	Preference previewThemePref;
	Preference previewUnknownPref;

	ColorPickerPreference timeColorPref;
	ColorPickerPreference nameColorPref;
	ColorPickerPreference numberColorPref;

	SharedPreferences defaultPrefs;
	ListPreference callTextSizePref;

	/**
	 * Set from the launching intent's mode extra in onCreate.
	 */
	boolean previewMode = false;
	/**
	 * Picks which key pair onThemeSelected writes. It is set by the click that opens the dialog.
	 */
	boolean useKnownTheme = false;
	String mode="1";

	/**
	 * Slot 0 is DEFAULT, and slots from 1 on are refilled on each dialog open in install-list
	 * order, so dialog row indexes match slots.
	 */
	String[] themeNames = new String[50];
	String[] themePackages = new String[50];

	protected void onThemeSelected(DialogInterface dialog, int which) {
		// Row taps pass their index, which is 0 or more. Button codes are negative and keep the
		// pending choice.
		if (which >= 0) {
			this.selectedTheme = this.themeNames[which];
			this.selectedPackage = this.themePackages[which];
			}

		// BUTTON1 is the positive button. Cancel also reaches here and saves nothing.
		if (which == DialogInterface.BUTTON1) {
			// This flag has to agree with the argument given to showThemeDialog, or the dialog
			// preselects from one key pair and saves to the other.
			if(useKnownTheme){
			editor.putString("ucs_current_theme", this.selectedTheme);
			editor.putString("ucs_current_theme_package", this.selectedPackage);
			} else {
			editor.putString("ucs_current_theme_unknown", this.selectedTheme);
			editor.putString("ucs_current_theme_package_unknown", this.selectedPackage);
			}
			editor.commit();
			}
		}

	/**
	 * known chooses which stored theme is preselected and reloads the pending fields, so a choice
	 * that was not confirmed is dropped on the next open.
	 */
	public void showThemeDialog(boolean known) {
		List<ApplicationInfo> allInstalledAppInfo = this.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);

		themeNames[0] = "DEFAULT";
		themePackages[0] = "com.ucs.theme.DEFAULT";
		int themeCount=0;

		for (ApplicationInfo info : allInstalledAppInfo) {
			String name = info.packageName;
			if (name.startsWith("com.ucs.theme")) {
				themeCount++;
				themeNames[themeCount] = info.loadLabel(this.getPackageManager()).toString();
				themePackages[themeCount] = name;
				}
			}

		// Copies only the filled slots; two theme packages give three rows.
		String[] adapterNames = new String[themeCount+1];
		for (int i =0; i<=themeCount;i++) adapterNames[i]= themeNames[i];

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		themeAdapter = new ArrayAdapter<String>(this,R.layout.dialog_layout, adapterNames);

		if(known) {
		this.selectedTheme = prefs.getString("ucs_current_theme", "DEFAULT");
		this.selectedPackage = prefs.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
		} else {
		this.selectedTheme = prefs.getString("ucs_current_theme_unknown", "DEFAULT");
		this.selectedPackage = prefs.getString("ucs_current_theme_package_unknown", "com.ucs.theme.DEFAULT");
			}

		// preselect the stored theme in the list
		int x=0;
		// Stops at the first name that matches without case. With no match, x ends one past the
		// last row.
		for (; x < adapterNames.length;x++ ){
			if (this.selectedTheme.equalsIgnoreCase(adapterNames[x])) break;
			}

		dialog.setSingleChoiceItems(themeAdapter, x,
				new SuperThemeChoiceListener(this));
		dialog.setTitle(R.string.dialog_choose_theme_title);
		dialog.setNegativeButton(R.string.button_cancel,new SuperThemeCancelListener(this) );
		dialog.setPositiveButton(R.string.button_ok,new SuperThemeOkListener(this) );

		dialog.create().show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		if(defaultPrefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);
		super.onCreate(savedInstanceState);

		// The launching intent has to carry extras with a mode string; "3" turns previewMode on
		// and any other value turns it off.
		mode =	this.getIntent().getExtras().getString("mode");
		if (mode.equals("3")){
			previewMode = true;
			} else {
				previewMode = false;
			}
		context=this;
		addPreferencesFromResource(R.xml.super_theme_prefs);
		chooseThemePref = this.findPreference("choose_theme_pref");
		previewThemePref = this.findPreference("preview_theme_pref");
		previewUnknownPref = this.findPreference("preview_theme_pref_unknown");

		chooseThemePref.setOnPreferenceClickListener(this);
		previewThemePref.setOnPreferenceClickListener(this);
		previewUnknownPref.setOnPreferenceClickListener(this);

		callTextSizePref = (ListPreference)findPreference("call_text_size");
		callTextSizePref.setSummary(callTextSizePref.getEntry());

		timeColorPref = (ColorPickerPreference)findPreference("time_color");
		timeColorPref.setOnPreferenceChangeListener(this);

		nameColorPref = (ColorPickerPreference)findPreference("name_color");
		nameColorPref.setOnPreferenceChangeListener(this);

		numberColorPref = (ColorPickerPreference)findPreference("number_color");
		numberColorPref.setOnPreferenceChangeListener(this);

		// The listener is added before prefs and editor are set. The change callback uses its own
		// prefs parameter, not the field.
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		}

	@Override
	public void onDestroy() {
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Starts as false, so a change from any preference other than the three colors is rejected
		// and not stored.
		boolean result = false;
		if (preference == this.timeColorPref || preference == this.nameColorPref
				|| preference == this.numberColorPref) {
			// newValue is parsed as an int through its string form. Returning true lets the color
			// be stored.
			preference.setSummary(ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)).intValue()));
			result = true;
			}
		return result;
		}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == chooseThemePref) {
			// Set before the call so that onThemeSelected later writes the known-contact keys that
			// this dialog preselected from.
			useKnownTheme = true;
			this.showThemeDialog(useKnownTheme);
		}

		if (preference == previewThemePref) {
					// Starts the service in preview mode with a fixed sample number, id and name
					// for a known contact. The next branch does the same for an unknown contact.
					Intent i = new Intent(context, InCallService.class);
					i.putExtra("show", true);
					i.putExtra("isPreview", true);
					i.putExtra("rec_number", "555");
					i.putExtra("rec_id", -1l);
					i.putExtra("rec_name", "Known Contact");
					context.startService(i);
		}
		if (preference == previewUnknownPref) {
        	Intent i = new Intent(context, InCallService.class);
        	i.putExtra("show", true);
			i.putExtra("isPreview", true);
			i.putExtra("rec_number", "777");
			i.putExtra("rec_id", -1l);
			i.putExtra("rec_name", "Unknown Contact");
			context.startService(i);
		}
		// false leaves the click unconsumed for the framework's default handling.
		return false;
		}

	@Override
	public void onResume() {
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
		}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Casts every call_text key to ListPreference, so each such key has to be a list
		// preference on this screen.
		if ((key.startsWith("call_text"))) {
			ListPreference pref = (ListPreference) findPreference(key);
			pref.setSummary(pref.getEntry());
			}
		// Prefix tests also catch related keys: ucs_current_theme covers the package and _unknown
		// variants. call_text_size refreshes its summary above and also restarts the service here.
		if ((key.startsWith("ucs_current_theme")) || (key.startsWith("hide_cid_block")) ||
			(key.startsWith("hide_cid_name")) || (key.startsWith("hide_cid_number")) || (key.startsWith("hide_cid_background")) ||
			(key.startsWith("hide_button_block")) || (key.startsWith("hide_button_background")) || (key.startsWith("hide_button_images"))  ||
			(key.startsWith("hide_button_text")) || (key.startsWith("call_text_size")) || (key.startsWith("time_color")) ||
			(key.startsWith("name_color")) || (key.startsWith("number_color")) || (key.startsWith("override_theme_color")) ||
			(key.startsWith("smart_info"))) {
			ContactUtils.startSlaveService(context);
			}
		}

	@Override
	public void onStop(){
		// onResume adds the listener again after this removal.
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
		}

	}
