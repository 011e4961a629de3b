/*
 * Handles an SMS tap unless sms_button_longpress is set: it gives haptic feedback, then closes the
 * activity when checkSignature passes and otherwise opens the reply menu.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateSmsClickListener implements View.OnClickListener {
    final UltimateSmsActivity activity;

    UltimateSmsClickListener(UltimateSmsActivity ultimateSmsActivity) {
        this.activity = ultimateSmsActivity;
    }

    @Override
    public void onClick(View v) {
        if (!this.activity.prefs.getBoolean("sms_button_longpress", false)) {
            v.performHapticFeedback(1);
            if (this.activity.checkSignature(this.activity.context)) {
                // finishOnStop is cleared on both paths, before finish here and before the reply
                // menu opens below.
                this.activity.finishOnStop = false;
                this.activity.finish();
                return;
            }
            this.activity.finishOnStop = false;
            this.activity.openReplyMenu();
        }
    }
}
