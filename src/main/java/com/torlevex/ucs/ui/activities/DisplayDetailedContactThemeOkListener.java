/*
 * Connects the theme dialog's OK button to the detail screen's theme handler.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same forwarding to onThemeChosen as DisplayDetailedContactThemeCancelListener, for the OK
 * button.
 */
class DisplayDetailedContactThemeOkListener implements DialogInterface.OnClickListener {
        final DisplayDetailedContact contact;

        DisplayDetailedContactThemeOkListener(DisplayDetailedContact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // As a dialog button, which is a negative constant, apart from the 0-based positions
            // the choice listener sends.
            this.contact.onThemeChosen(dialog, which);
        }
    }
