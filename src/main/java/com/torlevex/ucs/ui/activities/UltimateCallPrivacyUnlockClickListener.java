/*
 * Handles an unlock tap unless button_longpress is set: it disarms the sensors, sets ringing and
 * rejectedBySensor, sends the indirect-call broadcast and closes the call screen.
 */
package com.torlevex.ucs.ui.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

class UltimateCallPrivacyUnlockClickListener implements View.OnClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyUnlockClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    @Override
    public void onClick(View view) {
        // button_longpress defaults to false, so a plain tap acts when the setting is absent.
        if (!PrefsStore.getBoolean("button_longpress", false)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            this.privacy.sensorsArmed = false;
            this.privacy.ringing = true;
            this.privacy.rejectedBySensor = true;
            this.privacy.relaunchOnStop = false;
            this.privacy.resetCallState();
            this.privacy.sendIndirectCallBroadcast();
            this.privacy.finish();
        }
    }
}
