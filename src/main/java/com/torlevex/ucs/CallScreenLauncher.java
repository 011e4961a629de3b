package com.torlevex.ucs;

/**
 * Second launch of the old incoming screen. It queues the dismiss task for 300 ms later.
 */
class CallScreenLauncher implements Runnable {

	final UCSReceiver receiver;
	CallScreenLauncher(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		UltimateCallScreenActivity.launchActivity(receiver.context);
		receiver.handler.postDelayed(receiver.dismissTask, 300);
	}
}
