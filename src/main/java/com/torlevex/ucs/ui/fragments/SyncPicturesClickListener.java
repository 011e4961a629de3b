/*
 * Handles the sync pictures tile by showing a progress dialog and running SyncPicturesTask on a
 * new thread.
 */
package com.torlevex.ucs.ui.fragments;

import android.view.View;

import com.torlevex.ucs.R;

class SyncPicturesClickListener implements View.OnClickListener {
	final FacebookFragment fragment;

	SyncPicturesClickListener(FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// progressDialog must be set before the thread starts, because syncPictures calls setMax
		// and setProgress on it.
		fragment.progressDialog = ProgressDialogFragment.newInstance(
				R.string.dialog_fb_sync_all_title, fragment
						.getString(R.string.dialog_fb_sync_all_warning), 1);
		fragment.progressDialog.setProgress(0);
		fragment.progressDialog.show(fragment.getFragmentManager(), "syncall");
		fragment.logInToFacebook();
		// Unlike the friends listener, the thread starts whether or not the session is valid;
		// syncPictures uses the stored access_token.
		new Thread(fragment.syncAllTask).start();
	}
}
