/*
 * Posted by SyncPicturesTask once syncPictures returns, so this short toast shows even when single
 * pictures failed.
 */
package com.torlevex.ucs.ui.fragments;

import android.widget.Toast;

import com.torlevex.ucs.R;

class PicturesUpdatedToast implements Runnable {
	final SyncPicturesTask syncTask;

	PicturesUpdatedToast(SyncPicturesTask syncTask) {
		this.syncTask = syncTask;
	}

	@Override
	public void run() {
		Toast.makeText(syncTask.fragment.context,
				R.string.warning_facebook_updated, Toast.LENGTH_SHORT).show();
	}
}
