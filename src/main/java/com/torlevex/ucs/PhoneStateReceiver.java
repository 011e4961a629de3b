package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the call on the old incoming screen. Off hook (answered here or elsewhere) the screen
 * becomes a hang-up screen, and it closes unless it is kept during the call. Idle closes it for
 * good: active is cleared first, so onStop does not bring it back.
 */
class PhoneStateReceiver extends BroadcastReceiver {

	final UltimateCallScreenActivity activity;

	PhoneStateReceiver(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && !activity.callActive) {
			activity.callActive = true;
			activity.buttonsSwapped = true;
			activity.showHangupButton();
			activity.setSlidingTabHangup();
			activity.setRotaryHangup();
			activity.setRingHangup();
			if (!activity.keepOnIncoming) {
				activity.active = false;
				activity.finish();
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			activity.pendingFinish = true;
			activity.active = false;
			activity.finish();
		}
	}
}
