/*
 * Long-press form of the outgoing purchase handler: it has no preference gate and takes the same
 * store-and-launchCallUi fallback when hasValidSignature fails, or else calls
 * prefsCache.declineCall.
 */
package com.torlevex.ucs.service;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

class OutcallPurchaseLongClickListener implements View.OnLongClickListener {
    final  OutcallService service;
    OutcallPurchaseLongClickListener (OutcallService instance){
        service = instance;
    }
    @Override
    public boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // The check runs on every long press, and a failure always ends in launchCallUi after the
        // store intent.
        if (! service.hasValidSignature(service.appContext) ) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(goToMarket);
            service.launchCallUi();
        }
        else {
            service.prefsCache.declineCall(service.appContext);
        }
        // Returning true consumes the gesture, so no click follows.
        return true;
    }
};
