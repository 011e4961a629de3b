/*
 * Starts the activity's backup task on a new thread when the backup button is clicked, then shows
 * a progress dialog and stores it in the activity's progressDialog field.
 */
package com.torlevex.ucs.ui.activities;

import android.app.ProgressDialog;
import android.view.View;

import com.torlevex.ucs.R;

class BackupButtonClickListener implements View.OnClickListener {
    final BackupRestore activity;
    BackupButtonClickListener(
            final BackupRestore act) {
        activity = act;
    }
    @Override
    public void onClick(View v) {
        new Thread(activity.backupTask).start();
        activity.progressDialog = ProgressDialog.show(activity.context, activity.getString(R.string.dialog_backup_title),
                activity.getString(R.string.dialog_backup_warning));
    }
}
