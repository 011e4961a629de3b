package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards this dialog's item clicks, index unchanged, to onFacebookLinkChosen.
 */
class DisplayContactsListDialogRelay7 implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDialogRelay7(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFacebookLinkChosen(dialog, item);
    }
}
