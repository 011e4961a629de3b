/*
 * Dialog click handler for SetupWP4 whose onClick takes no action, whatever dialog or index it
 * receives.
 */
package com.torlevex.ucs.ui.setup;

import android.content.DialogInterface;

class SetupWp4DismissDialogListener implements DialogInterface.OnClickListener{

	final SetupWP4 activity;
	SetupWp4DismissDialogListener(SetupWP4 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}


}
