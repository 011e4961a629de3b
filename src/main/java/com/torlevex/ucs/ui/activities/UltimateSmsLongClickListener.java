/*
 * Does the same as the SMS tap handler on a long press, with no sms_button_longpress check, and
 * returns true so no click follows.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateSmsLongClickListener implements View.OnLongClickListener {
    final UltimateSmsActivity activity;

    UltimateSmsLongClickListener(UltimateSmsActivity ultimateSmsActivity) {
        this.activity = ultimateSmsActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        v.performHapticFeedback(1);
        // When checkSignature passes the activity closes; otherwise the reply menu opens.
        if (this.activity.checkSignature(this.activity.context)) {
            this.activity.finishOnStop = false;
            this.activity.finish();
        } else {
            this.activity.finishOnStop = false;
            this.activity.openReplyMenu();
        }
        return true;
    }
}
