/*
 * Shows the long "phone sync finished" toast, then closes the progress dialog that
 * StandaloneSyncer opened before it started the worker thread.
 */
package com.torlevex.ucs.preferences;

import android.widget.Toast;

import com.torlevex.ucs.R;

/**
 * Runs on the UI thread through handler.
 */
class PhoneSyncDoneRunnable implements Runnable {

	final PhoneSyncRunnable syncTask;

	PhoneSyncDoneRunnable(PhoneSyncRunnable syncTask) {
		this.syncTask = syncTask;
	}

	@Override
	public void run() {
		Toast.makeText(syncTask.syncer.context, R.string.dialog_phonesync_finished, Toast.LENGTH_LONG).show();
		syncTask.syncer.dismissProgress();
	}

}
