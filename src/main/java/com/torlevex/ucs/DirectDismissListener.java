package com.torlevex.ucs;

import android.content.DialogInterface;

/**
 * Dismiss button of the lite-limit dialog: passes the button on to onUpgradeDialogClick, which
 * acts on the upgrade button only.
 */
class DirectDismissListener implements DialogInterface.OnClickListener {

	final DisplayContactsDirectPic activity;

	DirectDismissListener(DisplayContactsDirectPic act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onUpgradeDialogClick(dialog, which);
	}
}
