/*
 * Runs on a worker thread after a batch picture sync. It calls syncPictures(1), posts a toast
 * through the fragment's handler, dismisses the progress dialog, and then opens
 * DisplayContactsList in batch-unlink mode.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.os.Looper;

import com.torlevex.ucs.ui.activities.DisplayContactsList;

class BatchUnlinkRunnable implements Runnable {

	final FacebookFragment owner;
	
	BatchUnlinkRunnable(FacebookFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void run() {
		// Gives this worker thread a Looper before any call below that may need one.
		Looper.prepare();
		
		owner.syncPictures(1);
		
		owner.handler.post(new FacebookUpdatedToast(this));
		owner.dismissProgress();
		
		// The application context is used, so the intent does not hold the activity.
		Intent unlinkIntent = new Intent(owner.getActivity().getApplicationContext(), DisplayContactsList.class);

		unlinkIntent.putExtra("variant", 2);
		// This extra is the only difference from the intent built by ContactsListClickListener.
		unlinkIntent.putExtra("batch_unlink", true);
		
		owner.startActivity(unlinkIntent);
	}

}
