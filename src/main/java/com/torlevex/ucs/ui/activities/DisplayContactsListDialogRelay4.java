package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Relays the dialog and item index to onFacebookLinkChosen.
 */
class DisplayContactsListDialogRelay4 implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDialogRelay4(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFacebookLinkChosen(dialog, item);
    }
}
