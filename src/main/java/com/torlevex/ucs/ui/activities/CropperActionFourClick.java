/*
 * Button click handler that asks the owning Cropper to restore its saved photo; the clicked view
 * plays no part.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class CropperActionFourClick implements View.OnClickListener {
	
	final Cropper cropper;

	CropperActionFourClick(Cropper cropper) {
		this.cropper = cropper;
	}

	public void onClick(View v) {
		
		// Restore the saved photo
		cropper.restoreSavedPhoto();
	}
}
