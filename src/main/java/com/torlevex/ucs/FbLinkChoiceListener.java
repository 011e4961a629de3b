package com.torlevex.ucs;

import android.content.DialogInterface;

/**
 * A tap on a friend in the link dialog: passed on to onFacebookLinkChosen, where a tap records the friend and OK links it.
 */
class FbLinkChoiceListener implements DialogInterface.OnClickListener {

	final DisplayContactsDirectFb activity;

	FbLinkChoiceListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onFacebookLinkChosen(dialog, which);
	}
}
