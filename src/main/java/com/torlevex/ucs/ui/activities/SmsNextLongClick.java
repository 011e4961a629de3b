package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Long-press twin of SmsNextClick. It has no preference check and marks messages read before
 * showing the next one.
 */
class SmsNextLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	SmsNextLongClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Vibrate
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		activity.markSmsRead(activity.context, activity.address, activity.messages);
		
		activity.showNextSms();

		// Consume
		return true;
	}

}
