/*
 * Connects the suggestion dialog's Cancel button to the contact list's shared link handler, the
 * same one the link dialog uses.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards this dialog's Cancel click, button unchanged, to onFacebookLinkChosen.
 */
class DisplayContactsListFbSuggestionCancelListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListFbSuggestionCancelListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // As a dialog button, which carries a negative button constant.
        activity.onFacebookLinkChosen(dialog, item);
    }
}
