/*
 * Tap handler that vibrates, marks the current sender's messages read, then shows the previous
 * SMS; unlike compose and confirm it checks no preference.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

class SmsPreviousClick implements View.OnClickListener {
	
	final UltimateSmsActivity activity;

	SmsPreviousClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// Marking read comes before showPreviousSms, while address and messages still belong to
		// the current message.
		activity.markSmsRead(activity.context, activity.address, activity.messages);
		activity.showPreviousSms();
	}

}
