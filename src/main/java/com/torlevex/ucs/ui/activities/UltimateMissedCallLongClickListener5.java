package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallLongClickListener5 implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallLongClickListener5(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Long-press path to showNext(), taken regardless of missed_call_button_longpress.
     */
    @Override
    public boolean onLongClick(View view) {
        this.activity.showNext();
        return true;
    }
}
