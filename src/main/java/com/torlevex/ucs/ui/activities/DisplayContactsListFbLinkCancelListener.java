/*
 * Connects the link dialog's Cancel button to the contact list's shared link handler.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Relays the dialog and the Cancel button to onFacebookLinkChosen.
 */
class DisplayContactsListFbLinkCancelListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListFbLinkCancelListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // As a dialog button, which is a negative DialogInterface constant, which the handler can
        // tell apart from item positions.
        activity.onFacebookLinkChosen(dialog, item);
    }
}
