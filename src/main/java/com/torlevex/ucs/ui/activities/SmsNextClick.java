/*
 * Tap handler that vibrates, marks the current sender's messages read, then shows the next SMS;
 * unlike compose and confirm it checks no preference.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

class SmsNextClick implements View.OnClickListener {
	
	final UltimateSmsActivity activity;

	SmsNextClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// Marking read comes before showNextSms, while address and messages still belong to the
		// current message.
		activity.markSmsRead(activity.context, activity.address, activity.messages);
		activity.showNextSms();
	}

}
