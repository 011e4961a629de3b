package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards a dialog item click to onFbRecordSelected with the same dialog and index.
 */
class DirectFbDialogClickRelay1 implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbDialogClickRelay1(
            final DisplayContactsDirectFbS act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        activity.onFbRecordSelected(dialog, item);
    }
}
