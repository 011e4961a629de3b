/*
 * Forwards a template dialog pick, with the dialog and index unchanged, to onTemplateChosen on the
 * held activity.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class SendTemplateChoiceListener implements DialogInterface.OnClickListener {
        final SendTemplate template;

        SendTemplateChoiceListener(SendTemplate sendTemplate) {
            this.template = sendTemplate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is not checked here.
            this.template.onTemplateChosen(dialog, which);
        }
    }
