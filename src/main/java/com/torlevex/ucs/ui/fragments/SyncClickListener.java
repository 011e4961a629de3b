/*
 * Starts a Facebook sync on click. For non-premium users it only calls showProgressDialog. Premium
 * users get a "prepare_lucky" dialog while refreshTask runs on a new thread.
 */
package com.torlevex.ucs.ui.fragments;

import android.view.View;

import com.torlevex.ucs.R;

class SyncClickListener implements View.OnClickListener {
	
	final FacebookFragment owner;
	
	SyncClickListener(FacebookFragment frag) {
		owner = frag;
	}
	
	public void onClick(final View view) {
		if (! owner.premium) {
			owner.showProgressDialog();
		} else {
			owner.progressDialog = ProgressDialogFragment.newInstance(R.string.dialog_fb_sync_all_title, owner.getString(R.string.dialog_in_progress), 0);
			owner.progressDialog.show(owner.getFragmentManager(), "prepare_lucky");

			// A new thread per click, so repeated clicks can run refreshTask concurrently.
			Thread refreshThread = new Thread(owner.refreshTask);
			refreshThread.start();
		}
	}

}
