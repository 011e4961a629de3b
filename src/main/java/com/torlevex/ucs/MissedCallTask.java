/*
 * Last privacy-screen launch, queued by EndCallTask for 1000 ms later; it posts nothing, so the
 * chain stops here.
 */
package com.torlevex.ucs;

import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

class MissedCallTask implements Runnable {

	final UCSReceiver receiver;
	MissedCallTask(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallPrivacy.launch(receiver.context);
	}
}
