package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Another relay of dialog and index to onFacebookLinkChosen.
 */
class DisplayContactsListDialogRelay8 implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDialogRelay8(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFacebookLinkChosen(dialog, item);
    }
}
