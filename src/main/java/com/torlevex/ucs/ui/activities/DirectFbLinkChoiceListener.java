/*
 * Routes the link dialog's list clicks to the contacts activity, which holds the selection logic;
 * the listener keeps only that activity reference.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards the selected item index unchanged to onFbRecordSelected.
 */
class DirectFbLinkChoiceListener implements DialogInterface.OnClickListener {
    final DisplayContactsDirectFbS activity;
    DirectFbLinkChoiceListener(DisplayContactsDirectFbS activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onFbRecordSelected(dialog, which);
    }
}
