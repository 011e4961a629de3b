/*
 * Routes a SetupWP3 dialog click, with its dialog and index, straight to onThemeSelected.
 */
package com.torlevex.ucs.ui.setup;

import android.content.DialogInterface;

class SetupWp3ThirdDialogListener implements DialogInterface.OnClickListener{

	final SetupWP3 activity;
	SetupWp3ThirdDialogListener(SetupWP3 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onThemeSelected(dialog, which);
	}


}
