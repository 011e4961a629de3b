package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallNoOpLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallNoOpLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * Consumes every long press, so no click event follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
