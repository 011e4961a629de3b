package com.torlevex.ucs;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Two seconds after the old outgoing screen opens: if the phone is idle by then, no call is
 * going on, so the screen closes without coming back.
 */
class TimeoutRunnable implements Runnable {

	final OutCallActivity activity;

	TimeoutRunnable(OutCallActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			activity.screenVisible = false;
			activity.finish();
		}
	}
}
