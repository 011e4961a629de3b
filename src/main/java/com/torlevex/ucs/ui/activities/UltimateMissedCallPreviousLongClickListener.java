/*
 * Long-press handler that steps the missed-call screen back through showPrevious.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallPreviousLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallPreviousLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to showPrevious(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        // Gives no haptic feedback, unlike the tap handlers; true consumes the long press.
        this.activity.showPrevious();
        return true;
    }
}
