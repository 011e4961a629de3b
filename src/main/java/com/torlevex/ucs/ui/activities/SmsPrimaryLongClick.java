package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Long-press call handler. Unlike SmsPrimaryClick, it ignores the long-press preference.
 */
class SmsPrimaryLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	SmsPrimaryLongClick(UltimateSmsActivity activity) {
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
