package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards the Cancel button unchanged to onThemeChosen on the held activity.
 */
class DisplayDetailedContactThemeCancelListener implements DialogInterface.OnClickListener {
        final DisplayDetailedContact contact;

        DisplayDetailedContactThemeCancelListener(DisplayDetailedContact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.contact.onThemeChosen(dialog, which);
        }
    }
