/*
 * Gives haptic feedback on a tap only; speaker switching happens in the checked-change listener.
 */
package com.torlevex.ucs.service;

import android.view.HapticFeedbackConstants;
import android.view.View;

class OutcallSpeakerHapticClickListener implements View.OnClickListener {
    final  OutcallService service;
    OutcallSpeakerHapticClickListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
};
