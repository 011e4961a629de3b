package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Tap handler that calls the contact. It does nothing while the "sms_button_longpress" preference
 * is true.
 */
class SmsCallBackClick implements View.OnClickListener {
	
	final UltimateSmsActivity activity;

	SmsCallBackClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Do nothing if 'Use long-press...' option is set
		if (!activity.prefs.getBoolean("sms_button_longpress", false)) {
			
			// Otherwise vibrate and call
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			activity.callNumber();
		}
	}

}
