/*
 * Handles the sync friends tile by logging in if needed and, once the session is valid, showing a
 * progress dialog and fetching the friend list on a new thread.
 */
package com.torlevex.ucs.ui.fragments;

import android.view.View;

import com.torlevex.ucs.R;

class SyncFriendsClickListener implements View.OnClickListener {
	final FacebookFragment fragment;

	SyncFriendsClickListener(FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.logInToFacebook();
		// The session is checked again after logInToFacebook; when it is not yet valid, this tap
		// does nothing more.
		if (fragment.facebookSession.getFacebook().isSessionValid()) {
			fragment.progressDialog = ProgressDialogFragment.newInstance(
					R.string.dialog_in_progress, fragment
							.getString(R.string.warning_facebook_friends_updating), 0);
			fragment.progressDialog.show(fragment.getFragmentManager(), "friendlist");
			// ContactsListHost dismisses this dialog both when the fetch succeeds and when it
			// fails.
			new Thread(fragment.friendListTask).start();
		}
	}
}
