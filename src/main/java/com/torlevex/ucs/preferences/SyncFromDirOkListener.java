/*
 * Positive-button handler for the folder upload prompt: it shows the progress dialog, then runs
 * dirSyncTask on a new thread whose posted runnable closes that dialog.
 */
package com.torlevex.ucs.preferences;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.torlevex.ucs.R;

class SyncFromDirOkListener implements DialogInterface.OnClickListener {

	final StandaloneSyncer syncer;

	SyncFromDirOkListener(StandaloneSyncer syncer) {
		this.syncer = syncer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stored on the syncer before the thread starts, so dismissProgress finds this dialog when
		// the worker's result is posted.
		syncer.progressDialog = ProgressDialog.show(syncer.context, syncer.getString(R.string.dialog_upload_from_dir_title), syncer.getString(R.string.dialog_upload_from_dir_text));
		(new Thread(syncer.dirSyncTask)).start();
	}

}
