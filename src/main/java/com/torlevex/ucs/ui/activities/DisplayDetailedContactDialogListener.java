package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards a dialog choice and its index unchanged to onThemeChosen on the held activity.
 */
class DisplayDetailedContactDialogListener implements DialogInterface.OnClickListener {
        final DisplayDetailedContact contact;

        DisplayDetailedContactDialogListener(DisplayDetailedContact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.contact.onThemeChosen(dialog, which);
        }
    }
