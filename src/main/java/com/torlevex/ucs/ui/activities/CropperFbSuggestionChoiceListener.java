/*
 * Dialog handler for a suggested Facebook record; it passes the dialog and the clicked index or
 * button code to Cropper.onFbRecordChosen unchanged.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class CropperFbSuggestionChoiceListener implements DialogInterface.OnClickListener {
	
	final Cropper cropper;

	CropperFbSuggestionChoiceListener(Cropper cropper) {
		this.cropper = cropper;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		cropper.onFbRecordChosen(dialog, which);
	}
	   
}
