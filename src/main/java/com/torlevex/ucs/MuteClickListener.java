package com.torlevex.ucs;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Click on the mute toggle: only the haptic feedback; the check listener switches the audio.
 */
class MuteClickListener implements View.OnClickListener {

	final UltimateCallScreenActivity activity;

	MuteClickListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
}
