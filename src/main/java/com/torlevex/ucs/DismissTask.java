package com.torlevex.ucs;

/**
 * Third launch of the old incoming screen. It queues the answer task for 1000 ms later.
 */
class DismissTask implements Runnable {

	final UCSReceiver receiver;
	DismissTask(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallScreenActivity.launchActivity(receiver.context);
		receiver.handler.postDelayed(receiver.answerTask, 1000);
	}
}
