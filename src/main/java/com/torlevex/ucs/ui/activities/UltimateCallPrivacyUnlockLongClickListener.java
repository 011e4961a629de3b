/*
 * Long-press handler for the unlock button of UltimateCallPrivacy. It changes that activity's
 * flags, resets its call state, broadcasts and finishes it, and never declines the call.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

class UltimateCallPrivacyUnlockLongClickListener implements View.OnLongClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyUnlockLongClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    /**
     * Same steps as the short tap but regardless of button_longpress; returning true consumes the
     * long press.
     */
    @Override
    public boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        this.privacy.sensorsArmed = false;
        // ringing is set true here, while both reject paths set it false.
        this.privacy.ringing = true;
        this.privacy.rejectedBySensor = true;
        this.privacy.relaunchOnStop = false;
        this.privacy.resetCallState();
        this.privacy.sendIndirectCallBroadcast();
        this.privacy.finish();
        return true;
    }
}
