package com.torlevex.ucs;

import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

/**
 * Second privacy-screen launch. It queues the end-call task for 300 ms later.
 */
class CallPrivacyLauncher implements Runnable {

	final UCSReceiver receiver;
	CallPrivacyLauncher(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallPrivacy.launch(receiver.context);
		receiver.handler.postDelayed(receiver.endCallTask, 300);
	}
}
