/*
 * Answers an incoming call from a tap, or opens a store page and acknowledges the call when
 * isSignatureValid fails. Answering presses the headset hook through rejectHelper, marks the call
 * in progress, starts the timer, silences the ringtone and may acknowledge the call. Both paths
 * end by restoring the hang-up layout and the decline controls.
 */
package com.torlevex.ucs.service;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;
import com.torlevex.ucs.core.PrefsStore;

class InCallAnswerClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallAnswerClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        // Taps do nothing while button_longpress is on; the long-click listener handles answering
        // then.
        if (PrefsStore.getBoolean("button_longpress", false) == true )
        {
            return;
        }

        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if (! service.isSignatureValid(service.appContext) ) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
            // A new-task flag is needed to start an activity from a service context.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(goToMarket);
            service.acknowledgeCall();
        }
        else {
            service.rejectHelper.pressHeadsetHook(service.appContext);
            service.callActive = false;
            service.callInProgress = true;
            service.callScreenIdle = true;
            if (service.showTimer) {
                service.callTimerView.setVisibility(View.VISIBLE);
                // Resets the zero point that InCallElapsedTimeTicker subtracts from, so the
                // displayed time counts from this tap.
                service.lastUpdateTime = SystemClock.uptimeMillis();
                service.handler.removeCallbacks(service.hideRunnable);
                service.handler.postDelayed(service.hideRunnable, 100);
            }
            if (service.mediaPlayer != null) {
                service.mediaPlayer.setVolume(0, 0);
                service.mediaPlayer = null;
            }
            // acknowledgeCall is skipped only when keepOnIncoming and keepOnIncomingWorkaround are
            // both true.
            if ( service.keepOnIncoming == false || service.keepOnIncomingWorkaround == false ) {
                service.acknowledgeCall();
            }
        }

        service.switchToHangupLayout();
        service.restoreSlidingTabDecline();
        service.restoreRotaryDecline();
        service.resetRingPicker();
        service.restoreHudDecline();
    }
};
