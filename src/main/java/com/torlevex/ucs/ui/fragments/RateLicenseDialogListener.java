/*
 * Handles the license app's rate dialog with its own keys (didShowRateLicenseDialog,
 * didrateLicense, ncallsLicense), so this prompt is tracked separately from the lite one. Rate
 * opens the license package's store page and, like dismiss, sets didrateLicense. Later zeroes
 * ncallsLicense, so Revolution.onCreate must count ten more launches while the license app is
 * installed before asking again.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torlevex.ucs.core.PrefsStore;

class RateLicenseDialogListener implements DialogInterface.OnClickListener {

	final Revolution activity;

	RateLicenseDialogListener( Revolution activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PrefsStore.putBoolean("didShowRateLicenseDialog", true);

		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent licenseIntent = new Intent();
			licenseIntent.setClassName("com.torlevex.ucshdlicense", "com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));

			PrefsStore.putBoolean("didrateLicense", true);
			dialog.dismiss();
			activity.startActivity(intent);
		}
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			PrefsStore.putInteger("ncallsLicense", 0);
		}
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			PrefsStore.putBoolean("didrateLicense", true);
		}

	}
}
