package com.torlevex.ucs;

/**
 * Third launch of the old outgoing screen. It queues the notify task for 1000 ms later.
 */
class RejectTask implements Runnable {

	final UCSReceiver receiver;
	RejectTask(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		OutCallActivity.launch(receiver.context);
		receiver.handler.postDelayed(receiver.notifyTask, 1000);
	}
}
