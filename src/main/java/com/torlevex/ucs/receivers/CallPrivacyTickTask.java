/*
 * Middle step of the privacy chain: relaunches the privacy activity and posts the end task 1000 ms
 * later, so launches fall at 0, 200, 500 and 1500 ms.
 */
package com.torlevex.ucs.receivers;

import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

class CallPrivacyTickTask implements Runnable {

	final PhoneReceiver receiver;
	CallPrivacyTickTask(PhoneReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallPrivacy.launch(receiver.context);												
		receiver.handler.postDelayed(receiver.callPrivacyEnd, 1000);
	}					
}
