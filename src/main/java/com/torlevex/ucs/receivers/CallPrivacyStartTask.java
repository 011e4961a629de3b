/*
 * First delayed step of the privacy chain: relaunches the privacy activity with the receiver's
 * context, then posts the tick task 300 ms later on the receiver's handler.
 */
package com.torlevex.ucs.receivers;

import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

class CallPrivacyStartTask implements Runnable {

	final PhoneReceiver receiver;
	CallPrivacyStartTask(PhoneReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallPrivacy.launch(receiver.context);
		receiver.handler.postDelayed(receiver.callPrivacyTick, 300);						
	}
}
