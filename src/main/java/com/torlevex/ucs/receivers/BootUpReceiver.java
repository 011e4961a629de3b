/*
 * Starts InCallService and then OutcallService with plain intents carrying no extras, whatever
 * broadcast arrives, since the action is never checked.
 */
package com.torlevex.ucs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlevex.ucs.service.InCallService;
import com.torlevex.ucs.service.OutcallService;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, InCallService.class);
		context.startService(service);
		service = new Intent(context, OutcallService.class);
        context.startService(service);		
	}

}
