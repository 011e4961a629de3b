package com.torlevex.ucs;

import android.os.SystemClock;

/**
 * Shows the call time on the old outgoing screen, counted from outStartTime, and runs again on
 * the next whole second. Example: 125300 ms shows 2:05.
 */
class RefreshRunnable implements Runnable {

	final OutCallActivity activity;

	RefreshRunnable(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		long start = activity.outStartTime;
		int seconds = (int) ((SystemClock.uptimeMillis() - start) / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		activity.timerView.setText(minutes + (seconds < 10 ? ":0" : ":") + seconds);
		activity.uiHandler.postAtTime(this, start + ((minutes * 60) + seconds + 1) * 1000);
	}
}
