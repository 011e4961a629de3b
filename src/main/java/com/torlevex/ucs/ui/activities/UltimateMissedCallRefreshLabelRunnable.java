/*
 * Reloads the activity's missed-call list from the notifier and rewrites the count label. The
 * newOnly flag picks unread calls or all missed calls, and the list and count both come from that
 * one load.
 */
package com.torlevex.ucs.ui.activities;

import com.torlevex.ucs.R;

class UltimateMissedCallRefreshLabelRunnable implements Runnable {
    final UltimateMissedCallActivity activity;

    UltimateMissedCallRefreshLabelRunnable(UltimateMissedCallActivity ultimateMissedCallActivity) {
        this.activity = ultimateMissedCallActivity;
    }

    @Override
    public void run() {
        // Unlike the refresh task, this updates only the list, count and label and does not call
        // refreshDisplay.
        if (this.activity.newOnly) {
            this.activity.missedCallNotifier.loadUnreadCalls(this.activity.context);
            this.activity.missedCalls = this.activity.missedCallNotifier.getUnreadCalls();
            this.activity.missedCount = this.activity.missedCallNotifier.getUnreadCount();
            // The label is the count, a space and a string, such as 3 followed by the new-calls
            // text.
            this.activity.countView.setText(this.activity.missedCount + " " + this.activity.getResources().getString(R.string.missed_call_type_new));
        } else {
            this.activity.missedCallNotifier.loadMissedCalls(this.activity.context);
            this.activity.missedCalls = this.activity.missedCallNotifier.getMissedCalls();
            this.activity.missedCount = this.activity.missedCallNotifier.getMissedCount();
            this.activity.countView.setText(this.activity.missedCount + " " + this.activity.getResources().getString(R.string.missed_call_type_all));
        }
    }
}
