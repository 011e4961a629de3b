package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same relay for OK: the button reaches onFacebookLinkChosen as received.
 */
class DisplayContactsListFbLinkOkListener implements DialogInterface.OnClickListener {

    final DisplayContactsList activity;

    DisplayContactsListFbLinkOkListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        activity.onFacebookLinkChosen(dialog, item);
    }
}
