package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Long-press variant of SmsShowClick. It runs whatever the long-press preference says.
 */
class SmsShowLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	SmsShowLongClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Vibrate
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		// Change buttons
		activity.privacyOnContact = false;
		// Both privacy flags must be false before bindButtonListeners and showSms read them.
		activity.privacyOnText = false;
		activity.bindButtonListeners();

		// Reload sms bubble
		activity.showSms(activity.address, activity.messages,
				activity.whenText, activity.privacyOnText, activity.privacyOnContact, false);
		
		// Consume
		return true;
	}

}
