package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Relays the Cancel click; the button reaches onFbRecordSelected exactly as received.
 */
class DirectFbSuggestionCancelListener implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbSuggestionCancelListener(
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFbRecordSelected(dialog, item);
    }
}
