/*
 * Swallows a long press on the missed-call show control: nothing happens, and returning true keeps
 * a click from following it.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallShowNoOpLongClickListener implements View.OnLongClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallShowNoOpLongClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
