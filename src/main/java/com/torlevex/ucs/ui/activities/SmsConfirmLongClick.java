/*
 * Long-press handler for confirm that ignores the long-press preference: it marks the messages
 * read and closes when checkSignature passes, else opens the reply menu.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

class SmsConfirmLongClick implements View.OnLongClickListener {
	
	final UltimateSmsActivity activity;

	SmsConfirmLongClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Vibrate
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		// If signature present mark as read and close
		if(activity.checkSignature(activity.context)) {
			activity.markSmsRead(activity.context, activity.address, activity.messages);
			activity.finishOnStop = false;
			activity.finish();
		} else {
			activity.finishOnStop = false;
			// On either path finishOnStop is cleared and the press is consumed.
			activity.openReplyMenu();
		}
			

		// Consume
		return true;
	}

}
