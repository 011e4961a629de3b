package com.torlevex.ucs;

import android.content.DialogInterface;

/**
 * "See the full list" in the suggestions dialog: offers every saved friend instead.
 */
class FbSuggestionSeeAllListener implements DialogInterface.OnClickListener {

	final DisplayContactsDirectFb activity;

	FbSuggestionSeeAllListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.fbMatches = activity.loadFbRecords();
		activity.showFacebookLinkDialog();
	}
}
