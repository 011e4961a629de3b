package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Closes the old outgoing screen when the phone goes idle. screenVisible is cleared first, so
 * onStop does not bring it back.
 */
class OutCallPhoneStateReceiver extends BroadcastReceiver {

	final OutCallActivity activity;

	OutCallPhoneStateReceiver(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			activity.screenVisible = false;
			activity.finish();
		}
	}
}
