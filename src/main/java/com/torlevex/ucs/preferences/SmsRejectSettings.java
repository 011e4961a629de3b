/*
 * Settings screen for SMS reject texts: three template fields and one one-shot text field loaded
 * from sms_reject_prefs. Each field's summary mirrors its stored text. The summaries are set in
 * onCreate and rebuilt whenever a key starting with "sms_template_" or "default_oneshot_sms_text"
 * changes. The change listener is active between onCreate/onResume and onStop/onDestroy, and each
 * lifecycle call first checks that sharedPrefs was assigned.
 */
package com.torlevex.ucs.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;

public class SmsRejectSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceChangeListener, OnPreferenceClickListener {

	EditTextPreference template1Pref;
	EditTextPreference template2Pref;
	EditTextPreference template3Pref;
	EditTextPreference oneShotTextPref;

	SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		if (sharedPrefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.sms_reject_prefs);

		oneShotTextPref = (EditTextPreference) findPreference("default_oneshot_sms_text"); 
		template1Pref = (EditTextPreference) findPreference("sms_template_1");
		template2Pref = (EditTextPreference) findPreference("sms_template_2");
		template3Pref = (EditTextPreference) findPreference("sms_template_3");

		// getText returns the saved text, so each summary shows the message that will be sent; a
		// field with no saved text gets a null summary.
		template1Pref.setSummary(template1Pref.getText());
		template2Pref.setSummary(template2Pref.getText());
		template3Pref.setSummary(template3Pref.getText());
		oneShotTextPref.setSummary(oneShotTextPref.getText());

		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		// The null guard covers a teardown where onCreate did not get far enough to assign
		// sharedPrefs.
		if (sharedPrefs != null)
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public void onResume() {
		if (sharedPrefs != null)
			sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// All four summaries are refreshed together, even though only one of the fields changed.
		if (key.startsWith("sms_template_")
				|| key.startsWith("default_oneshot_sms_text")) {
			template1Pref.setSummary(template1Pref.getText());
			template2Pref.setSummary(template2Pref.getText());
			template3Pref.setSummary(template3Pref.getText());
			oneShotTextPref.setSummary(oneShotTextPref.getText());
		}
	}

	@Override
	public void onStop() {
		if (sharedPrefs != null)
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
