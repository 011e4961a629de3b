package com.torlevex.ucs;

import android.content.DialogInterface;

/**
 * The link dialog's OK: passed on to onFacebookLinkChosen, where a tap records the friend and OK links it.
 */
class FbLinkOkListener implements DialogInterface.OnClickListener {

	final DisplayContactsDirectFb activity;

	FbLinkOkListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onFacebookLinkChosen(dialog, which);
	}
}
