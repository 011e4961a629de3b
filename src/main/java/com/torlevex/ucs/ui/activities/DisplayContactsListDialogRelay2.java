/*
 * Passes each click on its dialog straight to onUnlinkConfirmed on DisplayContactsList, keeping
 * the dialog and the item or button index.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class DisplayContactsListDialogRelay2 implements DialogInterface.OnClickListener {
    final DisplayContactsList activity;

    DisplayContactsListDialogRelay2 (
            final DisplayContactsList act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onUnlinkConfirmed(dialog, item);
    }
}
