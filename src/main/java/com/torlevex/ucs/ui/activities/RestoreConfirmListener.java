/*
 * Starts a restore once the user confirms: builds the chosen backup's path on external storage,
 * runs the restore task on a new thread and shows a progress dialog.
 */
package com.torlevex.ucs.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.torlevex.ucs.R;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
	
	final BackupRestore restore;

	RestoreConfirmListener(BackupRestore restore) {
		this.restore = restore;
	}

    public void onClick(DialogInterface dialog, int whichButton) {
    	// lastPath must be set before the thread starts, because RestoreTask unzips that path
    	// first.
    	restore.lastPath = new String(Environment.getExternalStorageDirectory() + "/" + restore.selectedBackup);
    	
    	// The progress dialog opens after the thread starts; RestoreFinishedNotifier closes it
    	// once the task ends.
    	new Thread(restore.restoreTask).start();
    	restore.progressDialog = ProgressDialog.show(restore.context, restore.getString(R.string.dialog_restore_title),
				restore.getString(R.string.dialog_restore_warning));
    	
    }
}
