package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Catches boot completed broadcast. Starts both incall and outcall services.
 */
public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, InCallService.class));
		context.startService(new Intent(context, OutcallService.class));
	}

}
