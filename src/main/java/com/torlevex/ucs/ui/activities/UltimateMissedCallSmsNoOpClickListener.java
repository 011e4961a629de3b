/*
 * Ignores taps on the missed-call SMS control; this listener stores the activity reference but
 * never reads it.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallSmsNoOpClickListener implements View.OnClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallSmsNoOpClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
