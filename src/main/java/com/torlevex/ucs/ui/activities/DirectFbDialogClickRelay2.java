package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same relay: the clicked index goes unchanged to onFbRecordSelected on the activity.
 */
class DirectFbDialogClickRelay2 implements DialogInterface.OnClickListener {
    final DisplayContactsDirectFbS activity;

    DirectFbDialogClickRelay2 (
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFbRecordSelected(dialog, item);
    }
}
