/*
 * Relays a click in the suggestion dialog to the activity's onFbRecordSelected, passing the dialog
 * and the clicked item index or button unchanged.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class DirectFbSuggestionChoiceListener implements DialogInterface.OnClickListener {

    final DisplayContactsDirectFbS activity;

    DirectFbSuggestionChoiceListener(
            final DisplayContactsDirectFbS act) {
        activity =act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFbRecordSelected(dialog, item);
    }
}
