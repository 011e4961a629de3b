/*
 * On any button of its dialog, reloads the activity's fbRecords from loadFbRecords and only then
 * opens the link dialog.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class DisplayContactsListRefreshDialogListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListRefreshDialogListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.fbRecords = activity.loadFbRecords();
        activity.showLinkDialog();
    }
}
