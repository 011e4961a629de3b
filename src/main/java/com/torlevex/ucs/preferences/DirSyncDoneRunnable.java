package com.torlevex.ucs.preferences;

import android.widget.Toast;

import com.torlevex.ucs.R;

/**
 * Reads the syncedCount the worker set before posting. For example, 3 gives "... 3 contacts
 * updated".
 */
class DirSyncDoneRunnable implements Runnable {

	final DirSyncRunnable dirSyncTask;

	DirSyncDoneRunnable(DirSyncRunnable dirSyncTask) {
		this.dirSyncTask = dirSyncTask;
	}

	@Override
	public void run() {
		Toast.makeText(dirSyncTask.syncer.context, dirSyncTask.syncer.getString(R.string.dialog_upload_from_dir_finished) + " " + dirSyncTask.syncer.syncedCount + " contacts updated", Toast.LENGTH_LONG).show();
		dirSyncTask.syncer.dismissProgress();
	}

}
