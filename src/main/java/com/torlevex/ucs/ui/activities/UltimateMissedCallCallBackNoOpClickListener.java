/*
 * Ignores taps on the call-back control of the missed-call screen; this class keeps the activity
 * reference but does not read it.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateMissedCallCallBackNoOpClickListener implements View.OnClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallCallBackNoOpClickListener(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
