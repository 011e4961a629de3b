/*
 * Reacts to the phone going off-hook by moving the service's incoming-call screen into its in-call
 * state. It sets the call flags, restarts the timer display, silences the ringtone video, resets
 * each decline control, and may acknowledge the call. callScreenIdle guards the block, so later
 * OFFHOOK broadcasts are ignored while it stays true.
 */
package com.torlevex.ucs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;

class OffhookReceiver extends BroadcastReceiver {
	
	final InCallService service;
	
	OffhookReceiver(final InCallService service) {
		
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String eventAction = intent.getAction();
		if (eventAction.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (extra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				
				if (!service.callScreenIdle) {
					service.callActive = false;
					service.callInProgress = true;
					service.callScreenIdle = true;
					
					// Reset the call timer, if enabled
					if (service.showTimer) {
						service.callTimerView.setVisibility(View.VISIBLE);
						// The timer starts from the uptime at off-hook; hideRunnable is removed
						// first so only one copy is queued, then posted after 100 ms.
						service.lastUpdateTime = SystemClock.uptimeMillis();
						service.handler.removeCallbacks(service.hideRunnable);
						service.handler.postDelayed(service.hideRunnable, 100);
					}
					// Zeroing the volume before dropping the reference silences the looping video
					// without stopping it.
					if (service.mediaPlayer != null) {
						service.mediaPlayer.setVolume(0, 0);
						service.mediaPlayer = null;
					}
					service.switchToHangupLayout();
					service.restoreSlidingTabDecline();
					service.restoreRotaryDecline();
					service.resetRingPicker();
					service.restoreHudDecline();
					
					// acknowledgeCall is skipped only when both keepOnIncoming and
					// keepOnIncomingWorkaround are true.
					if (!service.keepOnIncoming || !service.keepOnIncomingWorkaround) {
						service.acknowledgeCall();
					}
				}
			}
		}

	}

}
