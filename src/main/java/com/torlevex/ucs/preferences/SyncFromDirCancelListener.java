/*
 * Negative-button handler for the folder upload prompt. It does nothing, so the dialog closes and
 * no sync starts.
 */
package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

class SyncFromDirCancelListener implements DialogInterface.OnClickListener {

	final StandaloneSyncer syncer;

	SyncFromDirCancelListener(StandaloneSyncer syncer) {
		this.syncer = syncer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
