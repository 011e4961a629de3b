/*
 * Tap handler for confirm: unless long-press mode is set, it vibrates, then marks the messages
 * read and closes the popup when checkSignature passes, or opens the reply menu otherwise.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

class SmsConfirmClick implements View.OnClickListener {
	
	final UltimateSmsActivity activity;

	SmsConfirmClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		// Do nothing if 'Use long-press...' option is set
		if (!activity.prefs.getBoolean("sms_button_longpress", false)) {
					
			// Otherwise vibrate
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			if(activity.checkSignature(activity.context)) {
				activity.markSmsRead(activity.context, activity.address, activity.messages);
				// finishOnStop is cleared on both paths before finish or the reply menu.
				activity.finishOnStop = false;
				activity.finish();
			} else {
				activity.finishOnStop = false;
				activity.openReplyMenu();
			}	
		}
	}

}
