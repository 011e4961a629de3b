package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallLongClickListener2 implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallLongClickListener2(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to callBack(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        this.activity.callBack();
        return true;
    }
}
