package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Relays the click; the item index reaches onFbRecordSelected exactly as received.
 */
class DirectFbDialogClickRelay4 implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbDialogClickRelay4(
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFbRecordSelected(dialog, item);
    }
}
