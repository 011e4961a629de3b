package com.torlevex.ucs;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Ends the call. The screen closes when the phone goes idle (see the phone-state receiver).
 */
class RejectLongClickListener implements View.OnLongClickListener {

	final UltimateCallScreenActivity activity;

	RejectLongClickListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public boolean onLongClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		activity.callRejector.declineCall(activity.appContext);
		return true;
	}
}
