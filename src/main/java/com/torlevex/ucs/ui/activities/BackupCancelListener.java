/*
 * Dialog button listener tied to a BackupRestore screen; its click handler does nothing with the
 * pressed button.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class BackupCancelListener implements DialogInterface.OnClickListener {
	
	final BackupRestore restore;

	BackupCancelListener(BackupRestore restore) {
		this.restore = restore;
	}
    public void onClick(DialogInterface dialog, int whichButton) { }
}
