/*
 * Last step of the privacy chain: launches the privacy activity once more with the owning
 * receiver's context and posts nothing further.
 */
package com.torlevex.ucs.receivers;

import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

class CallPrivacyEndTask implements Runnable {

	final PhoneReceiver receiver;
	CallPrivacyEndTask(PhoneReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallPrivacy.launch(receiver.context);						
	}					
}
