package com.torlevex.ucs.ui.activities;

class UltimateMissedCallRefreshRunnable implements Runnable {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallRefreshRunnable(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    /**
     * newOnly selects new or all missed calls. The list and the count come from the same load, and
     * then the display is refreshed.
     */
    @Override
    public void run() {
        if (this.activity.newOnly) {
            this.activity.missedCallNotifier.loadNewMissedCalls(this.activity.context);
            this.activity.missedCalls = this.activity.missedCallNotifier.getNewMissedCalls();
            this.activity.missedCount = this.activity.missedCallNotifier.getNewMissedCount();
        } else {
            this.activity.missedCallNotifier.loadAllMissedCalls(this.activity.context);
            this.activity.missedCalls = this.activity.missedCallNotifier.getAllMissedCalls();
            this.activity.missedCount = this.activity.missedCallNotifier.getAllMissedCount();
        }
        this.activity.refreshDisplay();
    }
}
