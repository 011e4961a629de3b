package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same relay: the item index reaches onFacebookLinkChosen as received.
 */
class DisplayContactsListDialogRelay5 implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDialogRelay5(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFacebookLinkChosen(dialog, item);
    }
}
