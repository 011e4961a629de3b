package com.torlevex.ucs;

import android.widget.CompoundButton;

/**
 * Switches the speaker with the toggle. The static speakerOn follows it, so the screen's reset
 * undoes only what this app turned on.
 */
class SpeakerToggleListener implements CompoundButton.OnCheckedChangeListener {

	final UltimateCallScreenActivity activity;

	SpeakerToggleListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.audioManager.setSpeakerphoneOn(isChecked);
		UltimateCallScreenActivity.speakerOn = isChecked;
	}
}
