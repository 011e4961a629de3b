package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class CropperFbLinkOkListener implements DialogInterface.OnClickListener {
	
	final Cropper cropper;

	CropperFbLinkOkListener(Cropper cropper) {
		this.cropper = cropper;
	}
    
	/**
	 * Forwards the pressed button unchanged to onFbRecordChosen, like the other dialog listeners.
	 */
	public void onClick(DialogInterface dialog, int which) {
    	cropper.onFbRecordChosen(dialog, which);
    }
}
