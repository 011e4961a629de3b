package com.torlevex.ucs;

import android.content.DialogInterface;

/**
 * The suggestions dialog's Cancel: passed on to onFacebookLinkChosen, where a tap records the friend and OK links it.
 */
class FbSuggestionCancelListener implements DialogInterface.OnClickListener {

	final DisplayContactsDirectFb activity;

	FbSuggestionCancelListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onFacebookLinkChosen(dialog, which);
	}
}
