/*
 * Runs on a worker thread: syncs pictures for all phone contacts (mode 0), posts the done toast,
 * then dismisses the progress dialog.
 */
package com.torlevex.ucs.ui.fragments;

import android.os.Looper;

class SyncPicturesTask implements Runnable {
	final FacebookFragment fragment;

	SyncPicturesTask(FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Looper.prepare();
		fragment.syncPictures(0);
		fragment.handler.post(new PicturesUpdatedToast(this));
		fragment.dismissProgress();
	}
}
