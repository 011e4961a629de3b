package com.torlevex.ucs.ui.activities;

import android.view.View;

class BackupRestoreClickListener implements View.OnClickListener {
    final BackupRestore restore;

    BackupRestoreClickListener(BackupRestore restore2) {
        this.restore = restore2;
    }

    /**
     * Backups are scanned before dialog 1000 is shown.
     */
    @Override
    public void onClick(View v) {
        this.restore.scanBackups();
        this.restore.showDialog(1000);
    }
}
