/*
 * Handles a tap on the show control by revealing the missed-call details and action buttons,
 * hiding the show control, clearing privacyActive and posting the refresh task. It acts only when
 * missed_call_button_longpress is off, its default.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

class UltimateMissedCallShowButtonsClickListener implements View.OnClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallShowButtonsClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void onClick(View view) {
        if (!PrefsStore.getBoolean("missed_call_button_longpress", false)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            this.activity.nameView.setVisibility(View.VISIBLE);
            this.activity.numberView.setVisibility(View.VISIBLE);
            this.activity.previousButton.setVisibility(View.VISIBLE);
            this.activity.callbackButton.setVisibility(View.VISIBLE);
            this.activity.nextButton.setVisibility(View.VISIBLE);
            this.activity.smsButton.setVisibility(View.VISIBLE);
            this.activity.dismissButton.setVisibility(View.VISIBLE);
            this.activity.dateView.setVisibility(View.VISIBLE);
            this.activity.showButton.setVisibility(View.GONE);
            // privacyActive is static, so clearing it applies to the activity class as a whole,
            // not just this instance.
            UltimateMissedCallActivity.privacyActive = false;
            // Posting rather than calling directly runs the refresh later on the handler's thread,
            // after this click has returned.
            this.activity.handler.post(this.activity.refreshTask);
        }
    }
}
