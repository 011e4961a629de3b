/*
 * Matches contacts to Facebook friends on a worker thread. Each match is written to PrefsStore and
 * copied into linkedContacts. A progress dialog sized to the match count is shown, then the owner
 * logs in and updateTask starts on its own thread. With no matches it only posts a toast to the
 * main thread.
 */
package com.torlevex.ucs.ui.fragments;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactRecord;

class FacebookMatchSyncRunnable implements Runnable {

	final FacebookFragment owner;
	
	FacebookMatchSyncRunnable(FacebookFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void run() {
		// Prepares a Looper on the calling worker thread.
		Looper.prepare();
		
		owner.pendingContacts = owner.matchFriends();
		
		owner.dismissProgress();
		
		// Rebuilt from scratch on every run, so earlier links are not carried over.
		owner.linkedContacts.clear();
		
		if (owner.pendingContacts.size() > 0) {
			
			
			for (int i = 0; i < owner.pendingContacts.size(); i++) {
				// Mark each matched contact as linked to its Facebook profile
				PrefsStore.putString(owner.pendingContacts.get(i).id + "_fbid", owner.pendingContacts.get(i).subtitle);
				PrefsStore.putBoolean(owner.pendingContacts.get(i).id + "isFB", true);
				PrefsStore.putBoolean(owner.pendingContacts.get(i).id + "isHD", false);
				
				// Keeps only the title and id; the other two fields are null.
				ContactRecord linked = new ContactRecord(owner.pendingContacts.get(i).title, null, owner.pendingContacts.get(i).id, null);
				
				owner.linkedContacts.add(linked);

			}
			
			// With 3 matches the message reads "3 <matches_found> <warning>". The last argument is
			// 1, while the preparing dialog in SyncClickListener passes 0.
			owner.progressDialog = ProgressDialogFragment.newInstance(R.string.dialog_fb_sync_all_title, owner.pendingContacts.size() + " " + owner.getString(R.string.matches_found) + " " + owner.getString(R.string.dialog_fb_sync_all_warning), 1);
			owner.progressDialog.setProgress(0);
			owner.progressDialog.setMax(owner.pendingContacts.size());
			
			owner.progressDialog.show(owner.getFragmentManager(), "lucky");
			
			owner.logInToFacebook();
			
			// Started after logInToFacebook returns, so any session it sets up exists before
			// updateTask runs.
			Thread updateThread = new Thread(owner.updateTask);
			updateThread.start();
			
		} else {
			// The toast is posted to the main looper instead of being shown from this worker
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(owner.context, R.string.warning_no_matches, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
