/*
 * Clears the activity's finishOnStop flag on whichever thread runs it, and does nothing else.
 */
package com.torlevex.ucs.ui.activities;

class UltimateSmsResetFlagRunnable implements Runnable {
    final UltimateSmsActivity activity;

    UltimateSmsResetFlagRunnable(UltimateSmsActivity ultimateSmsActivity) {
        this.activity = ultimateSmsActivity;
    }

    @Override
    public void run() {
        this.activity.finishOnStop = false;
    }
}
