package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Long-press call handler. Unlike SmsCallBackClick, it ignores the long-press preference.
 */
class SmsCallBackLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	SmsCallBackLongClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Vibrate
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		activity.callNumber();

		// Consume
		return true;
	}

}
