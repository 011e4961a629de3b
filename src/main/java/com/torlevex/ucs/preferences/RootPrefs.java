/*
 * Settings screen for root-based call actions. Ticking "root_activate_answer" or
 * "root_activate_decline" triggers a root check, which runs su and waits for it to exit. If that
 * check fails, the box is unticked again and a warning dialog is shown. The
 * "workaround_stock_answer" box is stored inverted into "KeepCallscreenOnIncomingWorkaround". Like
 * the other screens, it listens to the default shared preferences between onCreate/onResume and
 * onStop/onDestroy.
 */
package com.torlevex.ucs.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;

import java.io.IOException;
import java.io.OutputStream;

public class RootPrefs extends PreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceChangeListener, OnPreferenceClickListener {

	CheckBoxPreference declinePref;
	CheckBoxPreference answerPref;
	CheckBoxPreference stockAnswerPref;

	Context context;
	SharedPreferences sharedPrefs;

	static String logTag = "UCS_R";

	private void showRootWarning(Context context) {
		AlertDialog.Builder confirmationAlertDialog = new AlertDialog.Builder(this);
		confirmationAlertDialog.setTitle(R.string.root_warning_title);
		confirmationAlertDialog.setMessage(R.string.root_warning_message);
		confirmationAlertDialog.setPositiveButton("Ok", null);
		AlertDialog dialog = confirmationAlertDialog.create();
		dialog.show();
	}

	/**
	 * Root counts as granted only when a "su" process can be started and exits successfully.
	 */
	private boolean isRootGranted() {
		// Blocks the calling thread until the su process exits. A prompt or delay from the su
		// binary therefore stalls the caller for that long.
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			OutputStream os = process.getOutputStream();
			// Sending "exit" makes an allowed shell end at once, so waitFor returns its exit code;
			// zero is taken as granted.
			os.write("exit\n".getBytes());
			os.flush();
			os.close();
			return process.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			// The interrupt flag is restored so that callers further up can still see it.
			Thread.currentThread().interrupt();
			return false;
		} finally {
			// Runs on every path. It closes the remaining streams and destroys the process so that
			// no child process outlives the check.
			if (process != null) {
				try {
					process.getInputStream().close();
					process.getErrorStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				process.destroy();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		if (sharedPrefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		context = this;
		addPreferencesFromResource(R.xml.root_prefs);

		// Each lookup is null-checked, so a key missing from root_prefs only skips attaching the
		// listener.
		answerPref = (CheckBoxPreference) findPreference("root_activate_answer");
		if (answerPref != null)
			answerPref.setOnPreferenceClickListener(this);

		declinePref = (CheckBoxPreference) findPreference("root_activate_decline");
		if (declinePref != null)
			declinePref.setOnPreferenceClickListener(this);
		
		stockAnswerPref = (CheckBoxPreference) findPreference("workaround_stock_answer");
		if (stockAnswerPref != null)
			stockAnswerPref.setOnPreferenceClickListener(this);

		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference == answerPref) {
		}
		return true;
	}

	@Override
	public void onResume() {
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// startsWith also matches longer keys with this prefix. The check runs only when the box
		// has just become ticked.
		if (key.startsWith("root_activate_answer")) {
			CheckBoxPreference option = (CheckBoxPreference) findPreference("root_activate_answer");
			if (option.isChecked()) {
				if (!isRootGranted()) {
					// setChecked(false) stores false and fires this listener again. That second
					// pass finds the box unticked and returns, so no loop occurs.
					option.setChecked(false);
					showRootWarning(context);
				}

			}
		}

		if (key.startsWith("root_activate_decline")) {
			CheckBoxPreference option = (CheckBoxPreference) findPreference("root_activate_decline");
			if (option.isChecked()) {
				if (!isRootGranted()) {
					option.setChecked(false);
					showRootWarning(context);
				}

			}
		}
		
		// The stored flag is the inverse of the box: ticked writes false, and unticked writes
		// true.
		if (key.startsWith("workaround_stock_answer")) {
			CheckBoxPreference option = (CheckBoxPreference) findPreference("workaround_stock_answer");
			if (option != null) {
				if (option.isChecked()) {
					SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
					prefsEditor.putBoolean("KeepCallscreenOnIncomingWorkaround", false);
					prefsEditor.commit();
				} else {
					SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
					prefsEditor.putBoolean("KeepCallscreenOnIncomingWorkaround", true);
					prefsEditor.commit();
				}

			}
		}
	}

	@Override
	public void onStop() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onStop();
	}

}
