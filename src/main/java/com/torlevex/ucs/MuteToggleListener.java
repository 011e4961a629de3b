package com.torlevex.ucs;

import android.widget.CompoundButton;

/**
 * Switches the microphone mute with the toggle. The static micMuted follows it, so the screen's reset
 * undoes only what this app turned on.
 */
class MuteToggleListener implements CompoundButton.OnCheckedChangeListener {

	final UltimateCallScreenActivity activity;

	MuteToggleListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.audioManager.setMicrophoneMute(isChecked);
		UltimateCallScreenActivity.micMuted = isChecked;
	}
}
