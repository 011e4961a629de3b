/*
 * Worker-thread body of the phone sync: it applies the stored photos, then posts the finished
 * message to the UI handler.
 */
package com.torlevex.ucs.preferences;

class PhoneSyncRunnable implements Runnable {

	final StandaloneSyncer syncer;

	PhoneSyncRunnable(StandaloneSyncer syncer) {
		this.syncer = syncer;
	}

	@Override
	public void run() {
		syncer.syncStandaloneDir();
		syncer.handler.post(new PhoneSyncDoneRunnable(this));
	}

}
