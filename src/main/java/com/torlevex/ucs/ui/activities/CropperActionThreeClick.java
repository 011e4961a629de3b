/*
 * Click handler that passes the press straight to the Cropper's checkHdImage method.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class CropperActionThreeClick implements View.OnClickListener {
	
	final Cropper cropper;

	CropperActionThreeClick(Cropper cropper) {
		this.cropper = cropper;
	}

    public void onClick(View v) {
		cropper.checkHdImage();
	}
}
