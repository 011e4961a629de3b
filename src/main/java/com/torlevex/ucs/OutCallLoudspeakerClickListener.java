package com.torlevex.ucs;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Click on the loudspeaker toggle: only the haptic feedback; the check listener switches the audio.
 */
class OutCallLoudspeakerClickListener implements View.OnClickListener {

	final OutCallActivity activity;

	OutCallLoudspeakerClickListener(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
}
