/*
 * Long-press handler that forwards to UltimateMissedCallActivity.sendSms.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallSmsLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallSmsLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to sendSms(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        // No haptic feedback is given; true consumes the press so no click follows.
        this.activity.sendSms();
        return true;
    }
}
