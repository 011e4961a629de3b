package com.torlevex.ucs;

import android.widget.CompoundButton;

/**
 * Switches the speaker with the toggle. The static speakerOnByFlip follows it, so the screen's reset
 * undoes only what this app turned on.
 */
class LoudspeakerCheckListener implements CompoundButton.OnCheckedChangeListener {

	final OutCallActivity activity;

	LoudspeakerCheckListener(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.audioManager.setSpeakerphoneOn(isChecked);
		OutCallActivity.speakerOnByFlip = isChecked;
	}
}
