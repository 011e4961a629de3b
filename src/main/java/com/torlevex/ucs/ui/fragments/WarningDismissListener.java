/*
 * Button listener for WarningDialogFragment whose onClick is empty, so the dialog's default
 * dismissal is the only effect.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.DialogInterface;

class WarningDismissListener implements DialogInterface.OnClickListener {
	final WarningDialogFragment host;

	WarningDismissListener(WarningDialogFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
