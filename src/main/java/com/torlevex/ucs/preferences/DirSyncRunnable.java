/*
 * Worker-thread body of the folder upload: it lists the image files, sets their photos on matching
 * contacts and posts the outcome to the UI handler.
 */
package com.torlevex.ucs.preferences;

class DirSyncRunnable implements Runnable {

	final StandaloneSyncer syncer;

	DirSyncRunnable(StandaloneSyncer syncer) {
		this.syncer = syncer;
	}

	@Override
	public void run() {
		syncer.listLocalFiles();
		// syncedCount is written before either post, so the runnable that the UI thread runs later
		// reads this run's count.
		syncer.syncedCount = syncer.syncLocalDir();
		if(syncer.syncedCount == 0)
			syncer.handler.post(new NoFilesToastRunnable(this));
		else
			syncer.handler.post(new DirSyncDoneRunnable(this));
	}

}
