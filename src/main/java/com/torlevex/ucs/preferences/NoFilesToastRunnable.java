/*
 * Runs on the UI thread when the folder upload set no photos. That also happens when files exist
 * but none match a contact or decode. It shows a warning toast and closes the progress dialog.
 */
package com.torlevex.ucs.preferences;

import android.widget.Toast;

import com.torlevex.ucs.R;

class NoFilesToastRunnable implements Runnable {

	final DirSyncRunnable dirSyncTask;

	NoFilesToastRunnable(DirSyncRunnable dirSyncTask) {
		this.dirSyncTask = dirSyncTask;
	}

	@Override
	public void run() {
		Toast.makeText(dirSyncTask.syncer.context, R.string.upload_no_files_warning,
				Toast.LENGTH_SHORT).show();
		dirSyncTask.syncer.dismissProgress();
	}

}
