package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same forwarding to onThemeChosen as DisplayDetailedContactDialogListener; only the listener
 * instance differs.
 */
class DisplayDetailedContactDialogListener2 implements DialogInterface.OnClickListener {
        final DisplayDetailedContact contact;

        DisplayDetailedContactDialogListener2(DisplayDetailedContact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.contact.onThemeChosen(dialog, which);
        }
    }
