/*
 * Long-press version of the answer handler. It runs the same store fallback or headset-hook answer
 * sequence without the button_longpress gate, then restores the hang-up layout and the decline
 * controls.
 */
package com.torlevex.ucs.service;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;

class InCallAnswerLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallAnswerLongClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if (! service.isSignatureValid(service.appContext) ) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(goToMarket);
            service.acknowledgeCall();
        }
        else {
            service.rejectHelper.pressHeadsetHook(service.appContext);
            service.callActive = false;
            service.callInProgress = true;
            service.callScreenIdle = true;
            if ( service.showTimer ) {
                service.callTimerView.setVisibility(View.VISIBLE);
                service.lastUpdateTime = SystemClock.uptimeMillis();
                // Clearing any pending hideRunnable posts before reposting leaves one scheduled
                // copy, due 100 ms later.
                service.handler.removeCallbacks(service.hideRunnable);
                service.handler.postDelayed(service.hideRunnable, 100);
            }
            // The ringtone player is muted and the reference cleared so nothing else adjusts it.
            if ( service.mediaPlayer != null) {
                service.mediaPlayer.setVolume(0,0);
                service.mediaPlayer = null;
            }
            // Unlike the tap handler, only keepOnIncoming is checked: acknowledgeCall runs
            // whenever it is false, whatever keepOnIncomingWorkaround holds.
            if ( service.keepOnIncoming == false ) {
                service.acknowledgeCall();
            }
        }

        service.switchToHangupLayout();
        service.restoreSlidingTabDecline();
        service.restoreRotaryDecline();
        service.resetRingPicker();
        service.restoreHudDecline();

        // Returning true consumes the gesture so the view does not also deliver a click.
        return true;
    }
};
