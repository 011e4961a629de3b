package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same relay for OK: the clicked button goes unchanged to onFbRecordSelected on the activity.
 */
class DirectFbLinkOkListener implements DialogInterface.OnClickListener {
    final DisplayContactsDirectFbS activity;

    DirectFbLinkOkListener (
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFbRecordSelected(dialog, item);
    }
}
