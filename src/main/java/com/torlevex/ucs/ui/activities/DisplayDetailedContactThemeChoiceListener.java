/*
 * Connects the theme dialog's list on the contact detail screen to its theme handler, which also
 * gets the OK and Cancel clicks.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards the clicked item index unchanged to onThemeChosen.
 */
class DisplayDetailedContactThemeChoiceListener implements DialogInterface.OnClickListener {

    final DisplayDetailedContact activity;

    DisplayDetailedContactThemeChoiceListener(
            final DisplayDetailedContact act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item){
        // Theme positions count from 0.
        activity.onThemeChosen(dialog, item);
    }
}
