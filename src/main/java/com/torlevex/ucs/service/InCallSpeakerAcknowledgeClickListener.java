/*
 * Tap handler that gives haptic feedback and acknowledges the call; it has no long-press
 * preference check.
 */
package com.torlevex.ucs.service;

import android.view.HapticFeedbackConstants;
import android.view.View;

class InCallSpeakerAcknowledgeClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallSpeakerAcknowledgeClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        service.acknowledgeCall();
    }
};
