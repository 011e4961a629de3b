/*
 * Dialog confirm handler that reloads the Facebook record list into the Cropper and then shows the
 * match dialog.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

class CropperConfirmListener implements DialogInterface.OnClickListener {
	
	final Cropper cropper;

	CropperConfirmListener(Cropper cropper) {
		this.cropper = cropper;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
			
      		// fbRecords is assigned first, so it is already set when showFbMatchDialog runs.
      		cropper.fbRecords = cropper.loadFbList();
      		cropper.showFbMatchDialog();
  	}
}
