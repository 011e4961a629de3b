/*
 * Long-press form of the decline handler: it has no preference gate and takes the same store
 * fallback or rejectHelper.declineCall path.
 */
package com.torlevex.ucs.service;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

class InCallPurchaseLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallPurchaseLongClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // A failed isSignatureValid check sends the user to a store page through a new-task
        // intent, then acknowledges the call.
        if (! service.isSignatureValid(service.appContext) ) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(goToMarket);
            service.acknowledgeCall();
        }
        else {
            service.rejectHelper.declineCall(service.appContext);
            // callScreenIdle is set only after a decline, not on the store path.
            service.callScreenIdle = true;
        }

        // Returning true consumes the gesture.
        return true;
    }
};
