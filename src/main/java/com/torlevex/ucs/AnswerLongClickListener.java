package com.torlevex.ucs;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Answers the ringing call through the headset hook. The screen turns into a hang-up screen when
 * the phone goes off hook (see PhoneStateReceiver).
 */
class AnswerLongClickListener implements View.OnLongClickListener {

	final UltimateCallScreenActivity activity;

	AnswerLongClickListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public boolean onLongClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		activity.callRejector.pressHeadsetHook(activity.appContext);
		return true;
	}
}
