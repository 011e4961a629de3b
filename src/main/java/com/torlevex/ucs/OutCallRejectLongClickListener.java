package com.torlevex.ucs;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Ends the call. The screen closes when the phone goes idle (see the phone-state receiver).
 */
class OutCallRejectLongClickListener implements View.OnLongClickListener {

	final OutCallActivity activity;

	OutCallRejectLongClickListener(OutCallActivity act) {
		activity = act;
	}

	@Override
	public boolean onLongClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		activity.transientState.declineCall(activity.appContext);
		return true;
	}
}
