package com.torlevex.ucs;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Click on the mute toggle: only the haptic feedback; the check listener switches the audio.
 */
class OutCallMuteClickListener implements View.OnClickListener {

	final OutCallActivity activity;

	OutCallMuteClickListener(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
}
