/*
 * Negative-button handler for the SMS theme dialog. onThemeSelected gets a negative code that is
 * not BUTTON1, so nothing is saved.
 */
package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

class SmsThemeCancelListener implements DialogInterface.OnClickListener {

	final SmsThemeManager manager;

	SmsThemeCancelListener(SmsThemeManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.onThemeSelected(dialog, which);
	}

}
