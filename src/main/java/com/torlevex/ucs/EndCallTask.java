package com.torlevex.ucs;

import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

/**
 * Third privacy-screen launch. It queues the missed-call task for 1000 ms later.
 */
class EndCallTask implements Runnable {

	final UCSReceiver receiver;
	EndCallTask(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallPrivacy.launch(receiver.context);
		receiver.handler.postDelayed(receiver.missedCallTask, 1000);
	}
}
