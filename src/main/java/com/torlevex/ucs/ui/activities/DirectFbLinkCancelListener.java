package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards the link dialog's Cancel to onFbRecordSelected with the same dialog and button.
 */
class DirectFbLinkCancelListener implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbLinkCancelListener(
            final DisplayContactsDirectFbS act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        activity.onFbRecordSelected(dialog, item);
    }
}
