package com.torlevex.ucs;

import android.widget.CompoundButton;

/**
 * Switches the microphone mute with the toggle. The static micMutedByApp follows it, so the screen's reset
 * undoes only what this app turned on.
 */
class MuteCheckListener implements CompoundButton.OnCheckedChangeListener {

	final OutCallActivity activity;

	MuteCheckListener(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.audioManager.setMicrophoneMute(isChecked);
		OutCallActivity.micMutedByApp = isChecked;
	}
}
