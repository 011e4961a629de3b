/*
 * Dialog click handler that forwards the dialog and the pressed index, unchanged, to
 * SetupWP3.onThemeSelected.
 */
package com.torlevex.ucs.ui.setup;

import android.content.DialogInterface;

class SetupWp3FirstDialogListener implements DialogInterface.OnClickListener{

	final SetupWP3 activity;
	SetupWp3FirstDialogListener(SetupWP3 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onThemeSelected(dialog, which);
	}


}
