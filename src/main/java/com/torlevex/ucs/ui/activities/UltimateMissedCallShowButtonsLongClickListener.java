package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallShowButtonsLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallShowButtonsLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Same view changes as the short tap but regardless of the preference and without haptic
     * feedback; here refreshTask is posted before privacyActive is cleared.
     */
    @Override
    public boolean onLongClick(View view) {
        this.activity.nameView.setVisibility(0);
        this.activity.numberView.setVisibility(0);
        this.activity.previousButton.setVisibility(0);
        this.activity.callbackButton.setVisibility(0);
        this.activity.nextButton.setVisibility(0);
        this.activity.smsButton.setVisibility(0);
        this.activity.dismissButton.setVisibility(0);
        this.activity.dateView.setVisibility(0);
        this.activity.showButton.setVisibility(8);
        this.activity.handler.post(this.activity.refreshTask);
        UltimateMissedCallActivity.privacyActive = false;
        return true;
    }
}
