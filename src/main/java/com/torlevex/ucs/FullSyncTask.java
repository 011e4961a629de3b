package com.torlevex.ucs;

/**
 * Runs on its own thread: downloads the Facebook picture of every linked phone contact, then
 * closes the progress dialog.
 */
class FullSyncTask implements Runnable {

	final FacebookPrefs owner;

	FullSyncTask(FacebookPrefs prefs) {
		owner = prefs;
	}

	@Override
	public void run() {
		owner.syncContactPhotos(0);
		owner.dismissProgress();
	}
}
