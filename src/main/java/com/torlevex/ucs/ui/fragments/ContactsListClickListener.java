/*
 * Opens DisplayContactsList with variant 2 on click. Unlike BatchUnlinkRunnable, it sets no
 * batch_unlink extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.torlevex.ucs.ui.activities.DisplayContactsList;

class ContactsListClickListener implements View.OnClickListener {
	final FacebookFragment owner;
	
	ContactsListClickListener(FacebookFragment frag) {
		owner = frag;
	}

	@Override
	public void onClick(View v) {
		Intent unlinkIntent = new Intent(owner.getActivity().getApplicationContext(), DisplayContactsList.class);

		unlinkIntent.putExtra("variant", 2);
		owner.startActivity(unlinkIntent);
	}

}
