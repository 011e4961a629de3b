/*
 * List-row handler for the SMS theme dialog. which is the row index, so onThemeSelected only
 * records the pending choice and does not save it.
 */
package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

class SmsThemeChoiceListener implements DialogInterface.OnClickListener {

	final SmsThemeManager manager;

	SmsThemeChoiceListener(SmsThemeManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.onThemeSelected(dialog, which);
	}

}
