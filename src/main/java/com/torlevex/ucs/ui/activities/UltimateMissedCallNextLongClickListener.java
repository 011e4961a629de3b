/*
 * Long-press handler that steps the missed-call screen forward through showNext.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallNextLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallNextLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to showNext(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        // Gives no haptic feedback; returning true stops a click from following.
        this.activity.showNext();
        return true;
    }
}
