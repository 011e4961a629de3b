/*
 * Connects the template dialog's Send button to the SendTemplate's single choice handler.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Same forwarding to onTemplateChosen as SendTemplateChoiceListener, for the Send button.
 */
class SendTemplateSendListener implements DialogInterface.OnClickListener {
        final SendTemplate template;

        SendTemplateSendListener(SendTemplate sendTemplate) {
            this.template = sendTemplate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // As a dialog button, Send arrives as a negative constant, apart from the 0-based
            // template positions.
            this.template.onTemplateChosen(dialog, which);
        }
    }
