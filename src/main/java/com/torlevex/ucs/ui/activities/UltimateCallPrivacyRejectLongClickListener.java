package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

class UltimateCallPrivacyRejectLongClickListener implements View.OnLongClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyRejectLongClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    /**
     * Same as the reject tap but regardless of button_longpress; returning true keeps a click
     * from following the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        this.privacy.rejecter.declineCall(this.privacy.appContext);
        this.privacy.sensorsArmed = false;
        this.privacy.ringing = false;
        this.privacy.rejectedBySensor = true;
        this.privacy.relaunchOnStop = false;
        this.privacy.resetCallState();
        this.privacy.finish();
        return true;
    }
}
