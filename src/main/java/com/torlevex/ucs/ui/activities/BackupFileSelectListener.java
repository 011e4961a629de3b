/*
 * Records which backup file the user picked from a dialog list by copying that entry into
 * selectedBackup.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class BackupFileSelectListener implements DialogInterface.OnClickListener {
	
	final BackupRestore restore;

	BackupFileSelectListener(BackupRestore restore) {
		this.restore = restore;
	}
	
    public void onClick(DialogInterface dialog, int item) {
       // item is the clicked row index, so it must lie within backupFiles; RestoreConfirmListener
       // later reads selectedBackup.
       restore.selectedBackup = restore.backupFiles[item];
    }
}
