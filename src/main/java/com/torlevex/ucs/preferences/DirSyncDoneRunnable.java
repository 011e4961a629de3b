package com.torlevex.ucs.preferences;

import android.widget.Toast;

import com.torlevex.ucs.R;

/**
 * Reads the syncedCount the worker set before posting. For example, 3 gives "... 3 contacts
 * updated". A duration of 1 is Toast.LENGTH_LONG.
 */
class DirSyncDoneRunnable implements Runnable {

	final DirSyncRunnable dirSyncTask;

	DirSyncDoneRunnable(DirSyncRunnable dirSyncTask) {
		this.dirSyncTask = dirSyncTask;
	}

	@Override
	public void run() {
		Toast.makeText(dirSyncTask.syncer.context, dirSyncTask.syncer.getString(R.string.dialog_upload_from_dir_finished) + " " + dirSyncTask.syncer.syncedCount + " contacts updated", 1).show();
		dirSyncTask.syncer.dismissProgress();
	}

}
