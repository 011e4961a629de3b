package com.torlevex.ucs.ui.activities;

import android.view.View;

class BackupRestoreClickListener implements View.OnClickListener {
    final BackupRestore restore;

    BackupRestoreClickListener(BackupRestore restore2) {
        this.restore = restore2;
    }

    /**
     * Backups are scanned and dialog 1000 is built anew before it is shown, so it lists the
     * backups on the card now.
     */
    @Override
    public void onClick(View v) {
        this.restore.scanBackups();
        this.restore.removeDialog(1000);
        this.restore.showDialog(1000);
    }
}
