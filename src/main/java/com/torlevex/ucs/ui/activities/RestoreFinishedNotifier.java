/*
 * Posted through the BackupRestore handler once a restore ends, it shows the finished toast and
 * then closes the progress dialog.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.Toast;

import com.torlevex.ucs.R;

class RestoreFinishedNotifier implements Runnable {
	
	final RestoreTask task;

	RestoreFinishedNotifier(RestoreTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.restore.context, R.string.dialog_restore_finished, Toast.LENGTH_LONG).show();
		task.restore.dismissProgress();
	}

}
