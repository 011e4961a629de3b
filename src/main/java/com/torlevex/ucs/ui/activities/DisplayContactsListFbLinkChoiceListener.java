/*
 * Connects the link dialog's list to the contact list's shared link handler.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards the clicked item index unchanged to onFacebookLinkChosen.
 */
class DisplayContactsListFbLinkChoiceListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListFbLinkChoiceListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // List positions start at 0, so they stay apart from the negative button constants that
        // reach the same handler from OK and Cancel.
        activity.onFacebookLinkChosen(dialog, item);
    }
}
