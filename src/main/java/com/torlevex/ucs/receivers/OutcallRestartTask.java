/*
 * Runs after an outgoing call goes idle. It stops OutcallService, starts it again with show false,
 * and clears callOutgoingActive in the same way as the incoming restart task.
 */
package com.torlevex.ucs.receivers;

import android.content.Intent;

import com.torlevex.ucs.service.OutcallService;

class OutcallRestartTask implements Runnable {

	final PhoneReceiver receiver;
	OutcallRestartTask(PhoneReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		Intent outcallServiceIntent = new Intent(receiver.context, OutcallService.class);
		outcallServiceIntent.putExtra("show", false);						
		receiver.context.stopService(outcallServiceIntent);
		receiver.context.startService(outcallServiceIntent);
		PhoneReceiver.callOutgoingActive = false;
	}
}
