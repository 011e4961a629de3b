/*
 * Long-press handler that forwards to UltimateMissedCallActivity.dismiss.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallDismissLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallDismissLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to dismiss(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        // No haptic feedback here, unlike the tap path; true consumes the long press.
        this.activity.dismiss();
        return true;
    }
}
