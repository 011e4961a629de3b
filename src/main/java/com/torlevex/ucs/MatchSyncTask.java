package com.torlevex.ucs;

/**
 * Runs on its own thread: downloads the pictures of the contacts just matched to friends
 * (matchedContacts), then closes the progress dialog.
 */
class MatchSyncTask implements Runnable {

	final FacebookPrefs owner;

	MatchSyncTask(FacebookPrefs prefs) {
		owner = prefs;
	}

	@Override
	public void run() {
		owner.syncContactPhotos(1);
		owner.dismissProgress();
	}
}
