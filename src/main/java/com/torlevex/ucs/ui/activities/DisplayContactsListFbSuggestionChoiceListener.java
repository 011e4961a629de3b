/*
 * Connects the suggestion dialog's list to the shared link handler, so picks from both dialogs
 * land in one method.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Passes the dialog and clicked index straight to onFacebookLinkChosen.
 */
class DisplayContactsListFbSuggestionChoiceListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListFbSuggestionChoiceListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // Item positions count from 0 upward.
        activity.onFacebookLinkChosen(dialog, item);
    }
}
