package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Long-press twin of SmsPreviousClick. It always marks the current messages read before showing the
 * previous one.
 */
class SmsPreviousLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	SmsPreviousLongClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Vibrate
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		activity.markSmsRead(activity.context, activity.address, activity.messages);
		
		activity.showPreviousSms();
		

		// Consume
		return true;
	}

}
