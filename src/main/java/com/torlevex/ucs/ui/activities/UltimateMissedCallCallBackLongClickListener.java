/*
 * Long-press handler that forwards to UltimateMissedCallActivity.callBack.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallCallBackLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallCallBackLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to callBack(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        // Unlike the tap path, no haptic feedback is given; returning true consumes the press.
        this.activity.callBack();
        return true;
    }
}
