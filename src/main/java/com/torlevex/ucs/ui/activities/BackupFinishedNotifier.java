/*
 * Posted through the BackupRestore handler once a backup ends, it shows the finished toast and
 * then closes the progress dialog.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.Toast;

import com.torlevex.ucs.R;

class BackupFinishedNotifier implements Runnable {
	
	final BackupTask task;

	BackupFinishedNotifier(BackupTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.restore.context, R.string.dialog_backup_finished, Toast.LENGTH_LONG).show();
		task.restore.dismissProgress();
	}

}
