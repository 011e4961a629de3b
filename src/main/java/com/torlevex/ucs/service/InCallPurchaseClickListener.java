/*
 * Tap handler that first applies the long-press gate and gives haptic feedback. If
 * isSignatureValid fails, it opens a store page and acknowledges the call; otherwise it declines
 * the call through rejectHelper and marks the call screen idle.
 */
package com.torlevex.ucs.service;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;
import com.torlevex.ucs.core.PrefsStore;

class InCallPurchaseClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallPurchaseClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public void onClick(View view) {
        // With button_longpress on, the tap is ignored and only the long-click listener acts.
        if (PrefsStore.getBoolean("button_longpress", false) == true) return;

        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if (! service.isSignatureValid(service.appContext) ) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(goToMarket);
            service.acknowledgeCall();
        }
        else {
            service.rejectHelper.declineCall(service.appContext);
            service.callScreenIdle = true;
        }
    }
};
