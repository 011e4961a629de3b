package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards this dialog's item clicks, index unchanged, to onFbRecordSelected.
 */
class DirectFbDialogClickRelay5 implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbDialogClickRelay5(
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFbRecordSelected(dialog, item);
    }
}
