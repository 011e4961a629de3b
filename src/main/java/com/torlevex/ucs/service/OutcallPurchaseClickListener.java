/*
 * Tap handler for the outgoing-call screen that first applies the button_longpress gate and gives
 * haptic feedback. If hasValidSignature fails, it opens a store page and calls launchCallUi;
 * otherwise it calls declineCall on prefsCache.
 */
package com.torlevex.ucs.service;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;
import com.torlevex.ucs.core.PrefsStore;

class OutcallPurchaseClickListener implements View.OnClickListener {
    final  OutcallService service;
    OutcallPurchaseClickListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        // Taps are ignored while button_longpress is on, leaving the long-click listener to act.
        if (PrefsStore.getBoolean("button_longpress", false) == true )
        {
            return;
        }
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if (! service.hasValidSignature(service.appContext) ) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
            // A service is not an activity, so starting one from it needs FLAG_ACTIVITY_NEW_TASK.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(goToMarket);
            service.launchCallUi();
        }
        else {
            service.prefsCache.declineCall(service.appContext);
        }
    }
};
