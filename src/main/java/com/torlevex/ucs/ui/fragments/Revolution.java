/*
 * Hosts the four-tab settings pager and decides whether to hand off to the main call-screen
 * activity. onCreate reads the licensed flag, builds the license checker and the pager, and then
 * runs the first-launch, changelog and rate-prompt logic driven by PrefsStore values.
 * SettingsFragment.onResume calls checkLicense, which either opens the main app directly or hands
 * LicenseResultCallback to the checker, whose callbacks may call openMainApp. The static licensed
 * flag is shared with that callback, so it has to be set in onCreate before checkLicense runs.
 */
package com.torlevex.ucs.ui.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.torlevex.ucs.R;
import com.torlevex.ucs.StubHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.viewpagerindicator.TabPageIndicator;

public class Revolution extends FragmentActivity {
	/**
	 * Set by RevolutionPagerAdapter when it creates the third tab's fragment, and it is the only
	 * target of forwarded activity results.
	 */
	Fragment activeFragment;
	RevolutionPagerAdapter pagerAdapter;
	JazzyViewPager pager;

	private static final byte[] obfuscationSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Static so LicenseResultCallback can read it without holding an instance; onCreate refreshes
	 * it from UcsApplication.isLicensed.
	 */
	public static boolean licensed = false;
	private boolean licenseActivityInstalled = false;
	String versionName;
	private Handler handler;
	private LicenseCheckerCallback licenseCallback;
	private com.android.vending.licensing.h licenseChecker;
	private final static String logTag = "REVO_R";

	private DialogInterface.OnClickListener rateDialogListener = new RateDialogListener( this );

	private void showRateDialog() {
		AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
		rateDialog.setTitle(R.string.rate_dialog_title);
		rateDialog.setMessage(R.string.rate_dialog_message);
		rateDialog.setPositiveButton(R.string.rate_dialog_rate, rateDialogListener);
		rateDialog.setNegativeButton(R.string.rate_dialog_dismiss, rateDialogListener);
		rateDialog.setNeutralButton(R.string.rate_dialog_later, rateDialogListener);

		rateDialog.create().show();
	}
	
	private DialogInterface.OnClickListener rateLicenseDialogListener = new RateLicenseDialogListener( this );

	private void showRateLicenseDialog() {
		AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
		rateDialog.setTitle(R.string.rate_license_dialog_title);
		rateDialog.setMessage(R.string.rate_license_dialog_message);
		rateDialog.setPositiveButton(R.string.rate_dialog_rate, rateLicenseDialogListener);
		rateDialog.setNegativeButton(R.string.rate_dialog_dismiss, rateLicenseDialogListener);
		rateDialog.setNeutralButton(R.string.rate_dialog_later, rateLicenseDialogListener);
		
		rateDialog.create().show();
	}

	/**
	 * Three cases. If licensed and the license app is absent, it opens the main app at once. If
	 * the license app is installed, whatever the flag says, the checker gets the callback to
	 * decide. If neither holds, it does nothing and the settings screen stays open.
	 */
	public void checkLicense() {
		Intent i = new Intent();
		i.setClassName("com.torlevex.ucshdlicense", "com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");
		boolean licenseInstalled = ContactUtils.isIntentHandled(i, this);			
		if (licensed || licenseInstalled) {
			if (licensed && !licenseInstalled) {
				openMainApp();
			} else {
				licenseChecker.a(licenseCallback);
			}
		}
	}

	/**
	 * Finishing after startActivity removes this screen from the back stack, so Back from the main
	 * app does not return here.
	 */
	public void openMainApp() {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(new ComponentName("com.torlevex.ucs", "com.torlevex.ucs.core.UcsTHandler"));
		startActivity(i);
		finish();
	}

	public void showTipsDialog() {
		AlertDialog.Builder tipsDialog = new AlertDialog.Builder(this);
		tipsDialog.setTitle(R.string.ucs_tips_title);
		tipsDialog.setMessage(R.string.tips);
		tipsDialog.setPositiveButton("Ok", null);
		tipsDialog.create().show();
	}

	/**
	 * Only request code 32665 is passed on to activeFragment. Other codes, including 1480 from the
	 * animmode launch, stop at super, and nothing is forwarded while activeFragment is still null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activeFragment != null) {
			if (requestCode == 32665) {
				activeFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// it up.
		PrefsStore.applyTheme(this);
		super.onCreate(savedInstanceState);
		licensed = UcsApplication.isLicensed();
		versionName = getText(R.string.ucs_current_version).toString();
		setContentView(R.layout.revolution_layout);

		handler = new Handler();
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseResultCallback(this);
		licenseChecker = new com.android.vending.licensing.h(this, new ServerManagedPolicy(this, new AESObfuscator(obfuscationSalt, "com.torlevex.ucshdlicense", deviceId)), "YOUR_BASE64_ENCODED_PUBLIC_KEY", "");

		pagerAdapter = new RevolutionPagerAdapter(this, getSupportFragmentManager());
		pager = (JazzyViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOutlineEnabled(false);

		// The stored integer is used as a PageTransition ordinal, so it must lie within values();
		// the default of 0 selects the first transition.
		pager.setTransitionEffect(PageTransition.values()[PrefsStore.getInteger("ucs_anim_mode", 0).intValue()]);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.titles);
		indicator.setViewPager(pager);

		// On API levels above 10 every StrictMode thread check is turned off, so disk and network
		// work on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > 10) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent i = new Intent();
		i.setClassName("com.torlevex.ucshdlicense", "com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");
		if (ContactUtils.isIntentHandled(i, this)) {
			licenseActivityInstalled = true;
		} else {
			licenseActivityInstalled = false;			
		}

		// Licensed users get layout value 4 written on every launch.
		if (licensed) {
			PrefsStore.putInteger("slayout", 4);
		}

		// The first launch only starts the setup wizard and sets did_run_sw. On later launches, a
		// boolean keyed by versionName defaults to true, so each new version shows its changelog
		// once before the key is set false.
		if (!PrefsStore.getBoolean("did_run_sw", false)) {
			startActivity(new Intent("com.torlevex.ucs.setupwizardp1"));
			PrefsStore.putBoolean("did_run_sw", true);
		} else if (PrefsStore.getBoolean(versionName, true)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("What's new - " + versionName);
			builder.setMessage(R.string.changelog);
			builder.setPositiveButton("Ok", null);
			AlertDialog dialog = builder.create();
			dialog.show();

			PrefsStore.putBoolean(versionName, false);
		}

		Boolean didShowRatePrompt = false;
		int ncalls = PrefsStore.getInteger("ncalls", 0);
		Boolean didRate = PrefsStore.getBoolean("didrate", false);

		// The lite counter only advances while the license app is not installed
		if (ncalls < 10) {
			if (!licenseActivityInstalled) {
				ncalls++;
			}
			// Example: with the license app absent, launches move ncalls from 0 up to 10, and
			// every later launch shows the rate dialog until didrate is set. With the license app
			// installed the value is still written back but does not grow.
			PrefsStore.putInteger("ncalls", ncalls);
		} else {
			if (!didRate) {
				showRateDialog();
			}
		}

		// The license-app prompt uses the same pattern with its own counter and flag, counting
		// only launches made while the license app is installed.
		if( licenseActivityInstalled )
		{
			didShowRatePrompt = false;
			ncalls = PrefsStore.getInteger("ncallsLicense", 0);
			didRate = PrefsStore.getBoolean("didrateLicense", false);
			if (ncalls < 10) {
				if (licenseActivityInstalled) {
					ncalls++;
				}
				PrefsStore.putInteger("ncallsLicense", ncalls);
			} else {
				if (!didRate) {
					showRateLicenseDialog();
				}
			}			
		}
	}

	/**
	 * Each lifecycle override passes its name and logTag to StubHelper.stubSecond before
	 * delegating to super.
	 */
	@Override
	public void onDestroy() {
		StubHelper.stubSecond( logTag, "onDestroy" );
		super.onDestroy();
	}

	@Override
	public void onPause() {
		StubHelper.stubSecond( logTag, "onPause" );
		super.onPause();
	}

	@Override
	public void onResume() {
		StubHelper.stubSecond( logTag, "onResume" );
		super.onResume();
	}

	@Override
	public void onStart() {
		StubHelper.stubSecond( logTag, "onStart" );
		super.onStart();
	}

	@Override
	public void onStop() {
		StubHelper.stubSecond( logTag, "onStop" );
		super.onStop();
	}

}
