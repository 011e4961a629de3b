/*
 * Forwards a dialog click to the activity's onUnlinkConfirmed with the dialog and the clicked item
 * or button unchanged.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class DisplayContactsListDialogRelay1 implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDialogRelay1(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onUnlinkConfirmed(dialog, item);
    }
}
