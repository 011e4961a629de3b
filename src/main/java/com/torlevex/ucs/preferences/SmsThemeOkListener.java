/*
 * Positive-button handler for the SMS theme dialog. onThemeSelected sees BUTTON1 and commits the
 * pending theme name and package.
 */
package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

class SmsThemeOkListener implements DialogInterface.OnClickListener {

	final SmsThemeManager manager;

	SmsThemeOkListener(SmsThemeManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.onThemeSelected(dialog, which);
	}

}
