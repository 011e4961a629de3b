/*
 * Shows the call screen preferences from screen_prefs and reacts to their changes. Changes to
 * display keys ask ContactRefresher to refresh. "KeepCallscreenOnIncoming" is switched back off
 * while "workaround_stock_answer" is true. The two delay choices are stored as strings, then
 * mirrored as longs 500 times larger under "delay_incall" and "delay_outcall". The listener is
 * registered in onCreate and onResume and removed in onStop and onDestroy.
 */
package com.torlevex.ucs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Preference screen for the call screen settings.
 */
public class CallScreenPrefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	CheckBoxPreference keepScreenOnPref;

	SharedPreferences prefs;
	Context context;

	String mode;
	Boolean isCallBlockMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs.getBoolean("whitetheme", false) == true) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		// The starting intent must carry extras with a "mode" string. The value "3" sets
		// isCallBlockMode.
		mode = getIntent().getExtras().getString("mode");
		if (mode.equals("3")) {
			isCallBlockMode = true;
		} else {
			isCallBlockMode = false;
		}

		// The refresh below uses this context.
		context = this;

		addPreferencesFromResource(R.xml.screen_prefs);

		keepScreenOnPref = (CheckBoxPreference) findPreference("KeepCallscreenOnIncoming");

		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		return false;
	}

	@Override
	public void onResume() {

		prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences changedPrefs, String key) {

		// Matching is by prefix, so any key starting with one of these names triggers the refresh.
		if (key.startsWith("hide_status_bar")
				|| key.startsWith("show_loudspeaker")
				|| key.startsWith("show_mic") || key.startsWith("show_timer")
				|| key.startsWith("haptic_feedback")
				|| key.startsWith("button_longpress")
				|| key.startsWith("force_full_brightness")
				|| key.startsWith("invert_caller_names")) {

			ContactRefresher.getInstance().refresh(context);
		}

		if (key.startsWith("KeepCallscreenOnIncoming")) {

			// While "workaround_stock_answer" is on, the option is written back as false, and the
			// checkbox is unchecked so it matches the stored value.
			if (prefs.getBoolean("workaround_stock_answer", false) == true) {
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("KeepCallscreenOnIncoming", false);
				keepScreenOnPref.setChecked(false);

				e.commit();
			}
		}

		if (key.startsWith("delay_incall_pref")) {
			// Text that is not a whole number makes Long.valueOf throw inside this callback.
			Long incall_delay = Long
					.valueOf(prefs.getString("delay_incall_pref", "4"));
			// For example, "4" (the default) gives 2000, which is stored under "delay_incall".
			incall_delay = incall_delay * 500;

			SharedPreferences.Editor e = prefs.edit();
			e.putLong("delay_incall", incall_delay);
			e.commit();

		}

		if (key.startsWith("delay_outcall_pref")) {
			Long outcall_delay = Long.valueOf(prefs.getString(
					"delay_outcall_pref", "2"));
			// For example, the default "2" gives 1000, which is stored under "delay_outcall".
			outcall_delay = outcall_delay * 500;

			SharedPreferences.Editor e = prefs.edit();
			e.putLong("delay_outcall", outcall_delay);
			e.commit();

		}

	}

	@Override
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
