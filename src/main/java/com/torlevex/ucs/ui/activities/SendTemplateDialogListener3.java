package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same forwarding to onTemplateChosen as SendTemplateDialogListener; only the listener instance
 * differs.
 */
class SendTemplateDialogListener3 implements DialogInterface.OnClickListener {
        final SendTemplate template;

        SendTemplateDialogListener3(SendTemplate sendTemplate) {
            this.template = sendTemplate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.template.onTemplateChosen(dialog, which);
        }
    }
