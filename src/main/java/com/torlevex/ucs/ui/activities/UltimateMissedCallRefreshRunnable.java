/*
 * Reloads missed calls from the notifier, only unread ones when newOnly is set and all of them
 * otherwise, stores the list and count on the activity, then redraws through refreshDisplay.
 */
package com.torlevex.ucs.ui.activities;

class UltimateMissedCallRefreshRunnable implements Runnable {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallRefreshRunnable(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void run() {
        if (this.activity.newOnly) {
            this.activity.missedCallNotifier.loadUnreadCalls(this.activity.context);
            this.activity.missedCalls = this.activity.missedCallNotifier.getUnreadCalls();
            this.activity.missedCount = this.activity.missedCallNotifier.getUnreadCount();
        } else {
            this.activity.missedCallNotifier.loadMissedCalls(this.activity.context);
            this.activity.missedCalls = this.activity.missedCallNotifier.getMissedCalls();
            this.activity.missedCount = this.activity.missedCallNotifier.getMissedCount();
        }
        // The redraw comes last so that refreshDisplay reads the list and count just loaded.
        this.activity.refreshDisplay();
    }
}
