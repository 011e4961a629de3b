/*
 * Click handler that has the owning Cropper reset the contact's images, whatever view was clicked.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class CropperActionOneClick implements View.OnClickListener {
	
	final Cropper cropper;

	CropperActionOneClick(Cropper cropper) {
		this.cropper = cropper;
	}

	@Override
	public void onClick(View v) {
		
		// Reset the contact images
		cropper.resetContactImages();
	}
}
