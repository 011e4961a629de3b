package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards a dialog choice and its index unchanged to onTemplateChosen on the held SendTemplate.
 */
class SendTemplateDialogListener implements DialogInterface.OnClickListener {
        final SendTemplate template;

        SendTemplateDialogListener(SendTemplate sendTemplate) {
            this.template = sendTemplate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.template.onTemplateChosen(dialog, which);
        }
    }
