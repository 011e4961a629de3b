/*
 * Opens DisplayContactsList explicitly with variant 2 and batch_unlink set, as the Facebook tab's
 * unlink entry point.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.torlevex.ucs.ui.activities.DisplayContactsList;

class UnlinkContactsClickListener implements View.OnClickListener {
	final FacebookFragment fragment;

	UnlinkContactsClickListener(FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity().getApplicationContext(), DisplayContactsList.class);
		// An int extra, as in DisplayContactsClickListener, which opens the same activity with
		// variant 0.
		intent.putExtra("variant", 2);
		intent.putExtra("batch_unlink", true);
		fragment.startActivity(intent);
	}
}
