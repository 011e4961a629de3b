/*
 * Gives haptic feedback on a tap only; the speaker state changes through the checked-change
 * listener instead.
 */
package com.torlevex.ucs.service;

import android.view.HapticFeedbackConstants;
import android.view.View;

class InCallSpeakerHapticClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallSpeakerHapticClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
};
