/*
 * Connects the suggestion dialog's OK button to the contact list's shared link handler.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Another relay of dialog and button (OK) to onFacebookLinkChosen.
 */
class DisplayContactsListFbSuggestionOkListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListFbSuggestionOkListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // As a dialog button, which is a negative constant, apart from the 0-based item positions.
        activity.onFacebookLinkChosen(dialog, item);
    }
}
