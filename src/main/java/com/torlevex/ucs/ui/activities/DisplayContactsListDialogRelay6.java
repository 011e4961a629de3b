package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Passes the dialog and clicked index straight to onFacebookLinkChosen.
 */
class DisplayContactsListDialogRelay6 implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDialogRelay6(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFacebookLinkChosen(dialog, item);
    }
}
