/*
 * Lets the suggestion dialog's OK button reach the activity's shared selection handler.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards this dialog's OK click, button unchanged, to onFbRecordSelected.
 */
class DirectFbSuggestionOkListener implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbSuggestionOkListener(
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // As a dialog button, which is a negative DialogInterface constant, unlike list positions
        // that start at 0.
        activity.onFbRecordSelected(dialog, item);
    }
}
