package com.torlevex.ucs.preferences;

import android.widget.Toast;

import com.torlevex.ucs.R;

/**
 * Runs on the UI thread through handler. A duration of 1 is Toast.LENGTH_LONG.
 */
class PhoneSyncDoneRunnable implements Runnable {

	final PhoneSyncRunnable syncTask;

	PhoneSyncDoneRunnable(PhoneSyncRunnable syncTask) {
		this.syncTask = syncTask;
	}

	@Override
	public void run() {
		Toast.makeText(syncTask.syncer.context, R.string.dialog_phonesync_finished, 1).show();
		syncTask.syncer.dismissProgress();
	}

}
