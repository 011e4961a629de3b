package com.torlevex.ucs;

import android.content.DialogInterface;

/**
 * Upgrade button of the lite-limit dialog: passes the button on to onUpgradeDialogClick, which
 * acts on the upgrade button only.
 */
class DirectUpgradeListener implements DialogInterface.OnClickListener {

	final DisplayContactsDirectPic activity;

	DirectUpgradeListener(DisplayContactsDirectPic act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onUpgradeDialogClick(dialog, which);
	}
}
