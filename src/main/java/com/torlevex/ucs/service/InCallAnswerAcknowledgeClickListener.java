/*
 * Acknowledges the call on a tap, with haptic feedback, but only while the long-press preference
 * is off.
 */
package com.torlevex.ucs.service;

import android.view.HapticFeedbackConstants;
import android.view.View;
import com.torlevex.ucs.core.PrefsStore;

class InCallAnswerAcknowledgeClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallAnswerAcknowledgeClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public void onClick(View view) {
        // With button_longpress set, plain taps do nothing, so only the companion long-click
        // listener can act; the preference defaults to false.
        if (PrefsStore.getBoolean("button_longpress", false) == true )
        {
            return;
        }

        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        service.acknowledgeCall();
    }
};
