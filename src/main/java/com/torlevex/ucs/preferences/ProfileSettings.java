/*
 * Profile settings screen with six action rows and no editable values. Full HD, Smart Info,
 * Default and HUD each record a number in dialogChoice and then show an OK/Cancel confirmation
 * dialog. All four dialogs send both buttons to one shared listener, ProfileSettingsClickListener,
 * which is built with this activity. Save and Load act right away through the PrefsDefaults
 * singleton, and Load also restarts the slave service.
 */
package com.torlevex.ucs.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsDefaults;

public class ProfileSettings extends PreferenceActivity implements OnPreferenceChangeListener,
		OnPreferenceClickListener {

	Preference fullHdPref;
	Preference smartInfoPref;
	Preference defaultPref;
	Preference savePref;
	Preference loadPref;
	Preference hudPref;

	PrefsDefaults profileManager;
	Context context;

	/**
	 * This holds the last dialog opened: 0 for Full HD, 1 for Smart Info, 2 for Default and 3 for
	 * HUD. It is set before the dialog is shown.
	 */
	int dialogChoice = 0;

	/**
	 * The listener is created with the field initializers, before onCreate runs, and serves the
	 * positive and negative buttons of every dialog below.
	 */
	private OnClickListener dialogListener = new ProfileSettingsClickListener(this);

	/** Shows Hud Dialog */
	private void showHudDialog() {
		AlertDialog.Builder confirmationAlertDialog = new AlertDialog.Builder(this);
		confirmationAlertDialog.setTitle(R.string.ucs_profile_hud_title);
		confirmationAlertDialog.setMessage(R.string.ucs_profile_hud_description);
		confirmationAlertDialog.setPositiveButton(R.string.button_ok, dialogListener);
		confirmationAlertDialog.setNegativeButton(R.string.button_cancel, dialogListener);
		AlertDialog dialog = confirmationAlertDialog.create();
		dialog.show();
	}

	/** Shows FullHD Dialog */
	private void showFullHdDialog() {
		AlertDialog.Builder confirmationAlertDialog = new AlertDialog.Builder(this);
		confirmationAlertDialog.setTitle(R.string.ucs_profile_fullhd_title);
		confirmationAlertDialog.setMessage(R.string.ucs_profile_fullhd_description);
		confirmationAlertDialog.setPositiveButton(R.string.button_ok, dialogListener);
		confirmationAlertDialog.setNegativeButton(R.string.button_cancel, dialogListener);
		AlertDialog dialog = confirmationAlertDialog.create();
		dialog.show();
	}

	/** Shows SmartInfo Dialog */
	private void showSmartInfoDialog() {
		AlertDialog.Builder confirmationAlertDialog = new AlertDialog.Builder(this);
		confirmationAlertDialog.setTitle(R.string.ucs_profile_smartinfo_title);
		confirmationAlertDialog.setMessage(R.string.ucs_profile_smartinfo_description);
		confirmationAlertDialog.setPositiveButton(R.string.button_ok, dialogListener);
		confirmationAlertDialog.setNegativeButton(R.string.button_cancel, dialogListener);
		AlertDialog dialog = confirmationAlertDialog.create();
		dialog.show();
	}

	/** Shows Default Dialog */
	private void showDefaultDialog() {
		AlertDialog.Builder confirmationAlertDialog = new AlertDialog.Builder(this);
		confirmationAlertDialog.setTitle(R.string.ucs_profile_default_title);
		confirmationAlertDialog.setMessage(R.string.ucs_profile_default_description);
		confirmationAlertDialog.setPositiveButton(R.string.button_ok, dialogListener);
		confirmationAlertDialog.setNegativeButton(R.string.button_cancel, dialogListener);
		AlertDialog dialog = confirmationAlertDialog.create();
		dialog.show();
	}

	/** When the Activity is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}

		super.onCreate(savedInstanceState);
		profileManager = PrefsDefaults.getInstance();
		context = this;
		// Devices above API level 10 (Gingerbread MR1) load the _ics variant of the resource;
		// older ones load the base file. Both must define all six keys looked up below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			addPreferencesFromResource(R.xml.profile_settings_prefs_ics);
		} else {
			addPreferencesFromResource(R.xml.profile_settings_prefs);
		}

		fullHdPref = findPreference("ucs_profile_FULLHD");
		smartInfoPref = findPreference("ucs_profile_SMARTINFO");
		defaultPref = findPreference("ucs_profile_DEFAULT");
		savePref = findPreference("ucs_profile_SAVE");
		loadPref = findPreference("ucs_profile_LOAD");
		hudPref = findPreference("ucs_profile_HUD");

		fullHdPref.setOnPreferenceClickListener(this);
		smartInfoPref.setOnPreferenceClickListener(this);
		defaultPref.setOnPreferenceClickListener(this);
		savePref.setOnPreferenceClickListener(this);
		loadPref.setOnPreferenceClickListener(this);
		hudPref.setOnPreferenceClickListener(this);
	}

	/** When a preference is being changed */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	/** When a preference is clicked */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		// The checks are independent ifs, but a click is one preference, so at most one branch
		// runs.
		if (preference == fullHdPref) {
			dialogChoice = 0;
			showFullHdDialog();
		}
		if (preference == smartInfoPref) {
			dialogChoice = 1;
			showSmartInfoDialog();
		}
		if (preference == defaultPref) {
			dialogChoice = 2;
			showDefaultDialog();
		}
		if (preference == savePref) {
			profileManager.backupSettings();
		}
		if (preference == loadPref) {
			// Settings are restored first, then the slave service is started so that it runs on
			// the restored values.
			profileManager.restoreSettings();
			ContactUtils.startSlaveService(context);
		}
		if (preference == hudPref) {
			dialogChoice = 3;
			showHudDialog();
		}
		// Every click is reported as handled.
		return true;
	}

}
