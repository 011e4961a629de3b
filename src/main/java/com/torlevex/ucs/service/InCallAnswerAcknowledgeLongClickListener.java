/*
 * Long-press form of the acknowledge click: it gives haptic feedback and calls acknowledgeCall
 * whatever the long-press preference holds.
 */
package com.torlevex.ucs.service;

import android.view.HapticFeedbackConstants;
import android.view.View;

class InCallAnswerAcknowledgeLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallAnswerAcknowledgeLongClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        service.acknowledgeCall();

        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
};
