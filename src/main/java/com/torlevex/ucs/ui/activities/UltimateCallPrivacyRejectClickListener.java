/*
 * Short-tap handler for the reject button of UltimateCallPrivacy. It writes directly into the
 * fields of the activity it holds (sensorsArmed, ringing, rejectedBySensor, relaunchOnStop), then
 * calls that activity's resetCallState and finish.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

class UltimateCallPrivacyRejectClickListener implements View.OnClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyRejectClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    /**
     * Ignored when button_longpress is set. Rejects the call first and clears ringing; unlike the
     * other button, it sends no broadcast.
     */
    @Override
    public void onClick(View view) {
        // The preference is read through PrefsStore on every tap, so a change applies without
        // rebinding this listener; an unset key reads as false.
        if (!PrefsStore.getBoolean("button_longpress", false)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            this.privacy.rejecter.declineCall(this.privacy.appContext);
            this.privacy.sensorsArmed = false;
            this.privacy.ringing = false;
            this.privacy.rejectedBySensor = true;
            this.privacy.relaunchOnStop = false;
            // resetCallState and finish run only after all four flags have been written.
            this.privacy.resetCallState();
            this.privacy.finish();
        }
    }
}
