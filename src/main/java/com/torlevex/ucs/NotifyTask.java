package com.torlevex.ucs;

/**
 * Final launch of the old outgoing screen. It posts nothing, so the chain stops here.
 */
class NotifyTask implements Runnable {

	final UCSReceiver receiver;
	NotifyTask(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		OutCallActivity.launch(receiver.context);
	}
}
