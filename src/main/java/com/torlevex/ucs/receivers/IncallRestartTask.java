/*
 * Runs after an incoming call goes idle. It stops InCallService and starts it again with show
 * false, then clears the shared callOutgoingActive flag. The next ringing broadcast therefore
 * takes the normal start path instead of the restart path.
 */
package com.torlevex.ucs.receivers;

import android.content.Intent;

import com.torlevex.ucs.service.InCallService;

class IncallRestartTask implements Runnable {

	final PhoneReceiver receiver;
	IncallRestartTask(PhoneReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {                                                     	
		Intent incallServiceIntent = new Intent(receiver.context, InCallService.class);
		incallServiceIntent.putExtra("show", false);						
		receiver.context.stopService(incallServiceIntent);
		receiver.context.startService(incallServiceIntent);							
		PhoneReceiver.callOutgoingActive = false;
	}
}
