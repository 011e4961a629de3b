package com.torlevex.ucs.ui.activities;

import android.view.View;

/**
 * Does nothing; registering it still makes the view clickable.
 */
class UltimateMissedCallNoOpClickListener5 implements View.OnClickListener {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallNoOpClickListener5(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
