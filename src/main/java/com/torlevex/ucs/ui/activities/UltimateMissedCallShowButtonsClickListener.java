package com.torlevex.ucs.ui.activities;

import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

class UltimateMissedCallShowButtonsClickListener implements View.OnClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallShowButtonsClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Ignored when missed_call_button_longpress is set. Makes the details and buttons VISIBLE (0)
     * and showButton GONE (8), clears privacyActive, and posts refreshTask rather than running it
     * inline.
     */
    @Override
    public void onClick(View view) {
        if (!PrefsStore.getBoolean("missed_call_button_longpress", false)) {
            view.performHapticFeedback(1);
            this.activity.nameView.setVisibility(0);
            this.activity.numberView.setVisibility(0);
            this.activity.previousButton.setVisibility(0);
            this.activity.callbackButton.setVisibility(0);
            this.activity.nextButton.setVisibility(0);
            this.activity.smsButton.setVisibility(0);
            this.activity.dismissButton.setVisibility(0);
            this.activity.dateView.setVisibility(0);
            this.activity.showButton.setVisibility(8);
            UltimateMissedCallActivity.privacyActive = false;
            this.activity.handler.post(this.activity.refreshTask);
        }
    }
}
