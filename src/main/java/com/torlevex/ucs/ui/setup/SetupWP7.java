/*
 * Wizard page that shows the swp7 preference checkboxes and guards the two root options. When
 * root_activate_answer or root_activate_decline is switched on, onSharedPreferenceChanged runs
 * isDeviceRooted. If su cannot be started, it unticks the box and shows a warning dialog. The
 * workaround_stock_answer box is copied, inverted, into KeepCallscreenOnIncomingWorkaround. The
 * previous and next buttons hand off to the page 6 and page 8 listeners. The change listener is
 * registered in onCreate and onResume, and removed in onStop and onDestroy.
 */
package com.torlevex.ucs.ui.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.torlevex.ucs.R;

import java.io.IOException;

public class SetupWP7 extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	ImageButton nextButton;
	ImageButton previousButton;
	SharedPreferences preferences;

	CheckBoxPreference rootAnswerPref;
	CheckBoxPreference rootDeclinePref;
	CheckBoxPreference workaroundPref;

	Context context;

	/**
	 * Shows a one-button alert with the root warning title and message; the Ok button has no
	 * listener, so pressing it only closes the dialog.
	 */
	private void showRootWarningDialog(Context context) {

		// Create and show the dialog.
		android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.root_warning_title).setMessage(R.string.root_warning_message).setPositiveButton("Ok", null);
		alertDialogBuilder.create().show();
	}

	// Treats the device as rooted if the su binary can be started.
	private boolean isDeviceRooted() {
		// rooted becomes true as soon as exec returns, before su finishes, so su's exit status is
		// not consulted. An IOException from exec leaves it false, while one from the later close
		// calls, or an interrupt, leaves it true.
		boolean rooted = false;
		try {
			Process process = Runtime.getRuntime().exec("su");
			rooted = true;
			// Closing its input lets su end once the root request is answered; it is not cut short.
			process.getOutputStream().close();
			// waitFor blocks the calling thread until su exits.
			process.waitFor();
			process.destroy();
			process.getInputStream().close();
			process.getErrorStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return rooted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate and setContentView so the views are inflated
		// with it; whitetheme defaults to false.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (preferences.getBoolean("whitetheme", false))
			setTheme(R.style.AppThemeWhiteFullscreen);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.swizard_layout_p7);
		getIntent().getExtras();

		nextButton = (ImageButton) findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true);
		nextButton.setOnClickListener(new SetupWp7GoP8Listener(this));

		previousButton = (ImageButton) findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp7GoP6Listener(this));
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Loads the swp7 checkboxes; findPreference below returns null for a key not in that
		// resource, and such a box gets no click listener.
		addPreferencesFromResource(R.xml.swp7);

		// Kept so the preference callback can pass a context to showRootWarningDialog.
		context = this;

		rootAnswerPref = (CheckBoxPreference) findPreference("root_activate_answer");
		if (rootAnswerPref != null)
			rootAnswerPref.setOnPreferenceClickListener(this);

		rootDeclinePref = (CheckBoxPreference) findPreference("root_activate_decline");
		if (rootDeclinePref != null)
			rootDeclinePref.setOnPreferenceClickListener(this);

		workaroundPref = (CheckBoxPreference) findPreference("workaround_stock_answer");
		if (workaroundPref != null)
			workaroundPref.setOnPreferenceClickListener(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		preferences.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onDestroy() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}

	@Override
	public void onResume() {
		// Re-registers after onStop removed the listener, so changes on this page are seen again
		// after returning to it.
		preferences.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// startsWith matches the key itself and any key beginning with it. Only a box that is now
		// checked is tested. When the test fails, setChecked(false) stores false and calls this
		// method again, but the isChecked guard ends that second pass without another su call.
		if (key.startsWith("root_activate_answer")) {

			CheckBoxPreference p = (CheckBoxPreference) findPreference("root_activate_answer");
			if (p != null) {
				if (p.isChecked()) {

					if (!isDeviceRooted()) {
						p.setChecked(false);
						showRootWarningDialog(context);
					}
				}
			}
		}
		if (key.startsWith("root_activate_decline")) {
			CheckBoxPreference p = (CheckBoxPreference) findPreference("root_activate_decline");
			if (p != null) {
				if (p.isChecked()) {

					if (!isDeviceRooted()) {
						p.setChecked(false);
						showRootWarningDialog(context);
					}
				}
			}
		}

		// The stored flag is the inverse of the box: checked writes
		// KeepCallscreenOnIncomingWorkaround false, unchecked writes true, and commit writes
		// before returning.
		if (key.startsWith("workaround_stock_answer")) {

			CheckBoxPreference p = (CheckBoxPreference) findPreference("workaround_stock_answer");
			if (p != null) {
				if (p.isChecked()) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("KeepCallscreenOnIncomingWorkaround", false);
					editor.commit();
				}
				else {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("KeepCallscreenOnIncomingWorkaround", true);
					editor.commit();
				}
			}
		}

	}

	@Override
	public void onStop() {
		// With the listener removed, preference changes made while this page is stopped trigger no
		// root check or flag update.
		preferences.unregisterOnSharedPreferenceChangeListener(this);

		super.onStop();
	}

}
