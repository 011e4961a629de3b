/*
 * Button click handler that starts video picking on the owning Cropper, whatever view was clicked.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class CropperActionFiveClick implements View.OnClickListener {
	
	final Cropper cropper;

	CropperActionFiveClick(Cropper cropper) {
		this.cropper = cropper;
	}

	public void onClick(View v) {
		
		// Open the video picker
		cropper.pickVideo();
	}
}
