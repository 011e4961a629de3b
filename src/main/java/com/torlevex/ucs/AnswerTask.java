package com.torlevex.ucs;

/**
 * Final launch of the old incoming screen. It posts nothing, so the chain stops here.
 */
class AnswerTask implements Runnable {

	final UCSReceiver receiver;
	AnswerTask(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallScreenActivity.launchActivity(receiver.context);
	}
}
