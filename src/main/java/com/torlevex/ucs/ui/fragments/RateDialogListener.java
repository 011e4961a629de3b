/*
 * Handles the three buttons of Revolution's lite rate dialog and keeps its outcome in PrefsStore.
 * Any button sets didShowRateDialog, which SettingsFragment reads before showing its rate-lite
 * entry. Rate opens the app's store page, and both rate and dismiss set didrate so onCreate stops
 * prompting. Later resets ncalls to 0, so the prompt returns once onCreate has counted the
 * launches back up to 10.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torlevex.ucs.core.PrefsStore;

class RateDialogListener implements DialogInterface.OnClickListener {

	final Revolution activity;

	RateDialogListener( Revolution activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PrefsStore.putBoolean("didShowRateDialog", true);

		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent licenseIntent = new Intent();
			licenseIntent.setClassName("com.torlevex.ucshdlicense", "com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.torlevex.ucs"));

			PrefsStore.putBoolean("didrate", true);
			dialog.dismiss();
			activity.startActivity(intent);
		}
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			PrefsStore.putInteger("ncalls", 0);
		}
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			PrefsStore.putBoolean("didrate", true);
		}

	}
}
