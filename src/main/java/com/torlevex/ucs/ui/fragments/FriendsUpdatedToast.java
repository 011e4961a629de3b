/*
 * Posted to the fragment's handler by ContactsListHost after a successful friend fetch, so this
 * short toast shows on the handler's thread.
 */
package com.torlevex.ucs.ui.fragments;

import android.widget.Toast;

import com.torlevex.ucs.R;

class FriendsUpdatedToast implements Runnable {
	final ContactsListHost fetchTask;

	FriendsUpdatedToast(ContactsListHost fetchTask) {
		this.fetchTask = fetchTask;
	}

	@Override
	public void run() {
		Toast.makeText(fetchTask.fragment.context, R.string.warning_facebook_friends_updated,
				Toast.LENGTH_SHORT).show();
	}
}
