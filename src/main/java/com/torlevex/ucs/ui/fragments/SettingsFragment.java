/*
 * Builds the settings tab: onCreateView inflates the layout and finds each LauncherView, and
 * onActivityCreated then adjusts preferences and visibility from the license state and attaches a
 * click listener to each entry. Lite users get some PrefsStore defaults forced and see the upgrade
 * entry, while licensed users have it hidden. The rate entries depend on whether the license app
 * is installed and on flags that the rate dialog listeners write. Each resume hands control to
 * Revolution.checkLicense, which may leave this screen for the main app.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StubHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.ui.views.LauncherView;

public class SettingsFragment extends Fragment {
	
	static String logTag = "REVO_SF";
	
	
	TextView titleLabel;

	LauncherView syncPrefs;
	LauncherView backupRestorePrefs;
	LauncherView tipsPrefs;
	LauncherView wizardPrefs;
	LauncherView privacyPolicy;

	LauncherView upgradeButton;
	LauncherView rateLiteButton;
	LauncherView rateLicenseButton;

	LauncherView contactsPrefs;
	LauncherView generalCallPrefs;
	LauncherView smsPrefs;
	LauncherView blockerPrefs;
	LauncherView privacyPrefs;
	LauncherView profilePrefs;
	LauncherView sensorPrefs;
	LauncherView workaroundPrefs;

	private static boolean licenseInstalled = false;
	/**
	 * Static so the click listeners can read it. It is refreshed every time onActivityCreated runs.
	 */
	static boolean licensed = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.settingsfragment_layout, container, false);

		titleLabel = (TextView) v.findViewById(R.id.settingsfragment_label);

		contactsPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_contacts);
		generalCallPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_generalcallprefs);
		smsPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_smsprefs);
		privacyPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_privacyprefs);
		profilePrefs = (LauncherView) v.findViewById(R.id.settingsfragment_profileprefs);
		sensorPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_sensorprefs);
		workaroundPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_workaroundprefs);

		syncPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_syncprefs);
		backupRestorePrefs = (LauncherView) v.findViewById(R.id.settingsfragment_backuprestoreprefs);
		tipsPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_tipsprefs);
		wizardPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_wizardprefs);

		upgradeButton = (LauncherView) v.findViewById(R.id.settingsfragment_upgrade);
		rateLicenseButton = (LauncherView) v.findViewById(R.id.settingsfragment_ratelicense);
		rateLiteButton = (LauncherView) v.findViewById(R.id.settingsfragment_ratelite);
		
		blockerPrefs = (LauncherView) v.findViewById(R.id.settingsfragment_blockerprefs);
		privacyPolicy = (LauncherView) v.findViewById(R.id.settingsfragment_privacypolicy);
		
		StubHelper.stubFirst(logTag, "onCreateView");
		
		return v;
	}

	
	@Override
	public void onStart() {
		StubHelper.stubSecond(logTag, "onStart");
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		StubHelper.stubFirst(logTag, "onActivityCreated");
		
		// Refreshed on each onActivityCreated run before the listeners below are created, so
		// SensorsClickListener and CallBlockerClickListener see the current value when they build
		// their mode extra.
		licensed = UcsApplication.isLicensed();
		PrefsStore.putBoolean("ccdm", true);
		
		// Unlicensed, the video defaults and mucs are forced off and default_photo_pref is forced
		// on every time this runs, so changes the user makes to these settings elsewhere are
		// overwritten here.
		if (!licensed) {
			PrefsStore.putBoolean("video_default_for_known", false);
			PrefsStore.putBoolean("video_default_for_unknown", false);
			PrefsStore.putBoolean("default_photo_pref", true);
			PrefsStore.putBoolean("mucs", false);
			upgradeButton.setVisibility(View.VISIBLE);
			titleLabel.setText(getString(R.string.lite_screen_title) + "   -   " + getString(R.string.ucs_current_version));
		} else {
			PrefsStore.putBoolean("mucs", true);
			upgradeButton.setVisibility(View.GONE);
			titleLabel.setText(getString(R.string.license_screen_title) + "   -   " + getString(R.string.ucs_current_version));
		}

		// Whether the license app's activity can be resolved, not the licensed flag, decides which
		// rate entry can be shown.
		Intent i = new Intent();
		i.setClassName("com.torlevex.ucshdlicense", "com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");
		if (ContactUtils.isIntentHandled(i, getActivity())) {
			licenseInstalled = true;
		} else {
			licenseInstalled = false;
		}

		// With the license app installed and not yet rated, the license rate entry is shown and
		// the lite one hidden. Without it, the lite entry appears only after the lite rate dialog
		// has been shown at least once and didrate is still false. In every other case both keep
		// their visibility from the layout.
		if (licenseInstalled) {
			if (!PrefsStore.getBoolean("didrateLicense", false)) {
				rateLicenseButton.setVisibility(View.VISIBLE);
				rateLiteButton.setVisibility(View.GONE);
			}
		} else {
			if (!PrefsStore.getBoolean("didrate", false)) {
				if (PrefsStore.getBoolean("didShowRateDialog", false)) {
					rateLicenseButton.setVisibility(View.GONE);
					rateLiteButton.setVisibility(View.VISIBLE);
				}
			}
		}

		// Listeners are attached here rather than in onCreateView, and they rely on the views that
		// onCreateView already found, which the fragment lifecycle guarantees by calling that
		// method first.
		blockerPrefs.setOnClickListener(new CallBlockerClickListener(this));
		rateLicenseButton.setOnClickListener(new RateLicenseClickListener(this));
		rateLiteButton.setOnClickListener(new RateLiteClickListener(this));
		upgradeButton.setOnClickListener(new UpgradeClickListener(this));
		contactsPrefs.setOnClickListener(new DisplayContactsClickListener(this));
		generalCallPrefs.setOnClickListener(new CallSettingsClickListener(this));
		smsPrefs.setOnClickListener(new SmsSettingsClickListener(this));
		privacyPrefs.setOnClickListener(new PrivacySettingsClickListener(this));
		profilePrefs.setOnClickListener(new ProfileSettingsClickListener(this));
		sensorPrefs.setOnClickListener(new SensorsClickListener(this));
		workaroundPrefs.setOnClickListener(new RootPrefsClickListener(this));
		syncPrefs.setOnClickListener(new PhoneSyncerClickListener(this));
		backupRestorePrefs.setOnClickListener(new BackupClickListener(this));
		tipsPrefs.setOnClickListener(new TipsClickListener(this));
		wizardPrefs.setOnClickListener(new SetupWizardClickListener(this));
		privacyPolicy.setOnClickListener(new PrivacyPolicyClickListener(this));

	}

	
	@Override
	public void onStop() {
		StubHelper.stubSecond(logTag, "onStop");
		super.onStop();
	}

	
	/**
	 * The cast in each resume assumes the host activity is Revolution; checkLicense may open the
	 * main app and finish that activity.
	 */
	@Override
	public void onResume() {
		StubHelper.stubSecond(logTag, "onResume");
		super.onResume();
		((Revolution)getActivity()).checkLicense();
	}

	
	@Override
	public void onPause() {
		StubHelper.stubSecond(logTag, "onPause");
		super.onPause();
	}
}
