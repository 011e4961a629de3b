/*
 * On any button of its dialog, reloads the activity's fbRecords list before showing the Facebook
 * link dialog, in that order.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class DirectFbUpdateDialogListener implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbUpdateDialogListener(
            final DisplayContactsDirectFbS act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.fbRecords = activity.loadFbRecords();
        activity.showFacebookLinkDialog();
    }
}
