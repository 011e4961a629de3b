package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Long-press twin of ActionClick. It has no preference check and marks messages read before
 * showing the next one.
 */
class ActionLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	ActionLongClick(UltimateSmsActivity activity) {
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
