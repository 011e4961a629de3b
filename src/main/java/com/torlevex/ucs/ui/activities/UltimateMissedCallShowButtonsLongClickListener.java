/*
 * Handles a long press on the show control with the same steps as the tap handler: it reveals the
 * missed-call details and buttons, hides the show control, posts the refresh task and clears
 * privacyActive, whatever missed_call_button_longpress holds.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallShowButtonsLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallShowButtonsLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        this.activity.nameView.setVisibility(View.VISIBLE);
        this.activity.numberView.setVisibility(View.VISIBLE);
        this.activity.previousButton.setVisibility(View.VISIBLE);
        this.activity.callbackButton.setVisibility(View.VISIBLE);
        this.activity.nextButton.setVisibility(View.VISIBLE);
        this.activity.smsButton.setVisibility(View.VISIBLE);
        this.activity.dismissButton.setVisibility(View.VISIBLE);
        this.activity.dateView.setVisibility(View.VISIBLE);
        this.activity.showButton.setVisibility(View.GONE);
        this.activity.handler.post(this.activity.refreshTask);
        UltimateMissedCallActivity.privacyActive = false;
        // Returning true marks the press handled, so the tap handler does not also run.
        return true;
    }
}
