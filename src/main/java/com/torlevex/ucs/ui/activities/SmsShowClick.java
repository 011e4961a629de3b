package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Tap handler for the show button. It acts only while "sms_button_longpress" is false, which is
 * also the default when the key is unset.
 */
class SmsShowClick implements View.OnClickListener {
	
	final UltimateSmsActivity activity;

	SmsShowClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		// Do nothing if 'Use long-press...' option is set
		if (!activity.prefs.getBoolean("sms_button_longpress", false)) {
			
			// Otherwise vibrate
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			// Change buttons
			activity.privacyOnContact = false;
			activity.privacyOnText = false;
			// Both flags are cleared before rebinding and redrawing, so both calls see the
			// revealed state.
			activity.bindButtonListeners();
			
			// Reload sms bubble
			activity.showSms(activity.address, activity.messages, activity.whenText, activity.privacyOnText, activity.privacyOnContact, false);
		}
	}

}
