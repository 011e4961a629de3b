package com.torlevex.ucs;

/**
 * Second launch of the old outgoing screen. It queues the reject task for 300 ms later.
 */
class OutgoingCallLauncher implements Runnable {

	final UCSReceiver receiver;
	OutgoingCallLauncher(UCSReceiver rx) {
		receiver = rx;
	}
	@Override
	public void run() {
		OutCallActivity.launch(receiver.context);
		receiver.handler.postDelayed(receiver.rejectTask, 300);
	}
}
