/*
 * Handles a tap on the missed-call previous control: with missed_call_button_longpress off, its
 * default, it gives haptic feedback and calls showPrevious; with it on, taps do nothing.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

class UltimateMissedCallPreviousClickListener implements View.OnClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallPreviousClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void onClick(View view) {
        if (!PrefsStore.getBoolean("missed_call_button_longpress", false)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            this.activity.showPrevious();
        }
    }
}
