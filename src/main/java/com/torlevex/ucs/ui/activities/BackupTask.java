package com.torlevex.ucs.ui.activities;

/**
 * Runs off the main thread. It exports contacts first, then backs up, and sends UI feedback
 * through the handler.
 */
class BackupTask implements Runnable {
	
	final BackupRestore restore;

	BackupTask(BackupRestore restore) {
		this.restore = restore;
	}
	
	@Override
	public void run() {

		restore.exportContacts();
		restore.backup();

		// Show the finished toast on the main thread through the Handler
		restore.handler.post(new BackupFinishedNotifier(this));
	}

}
