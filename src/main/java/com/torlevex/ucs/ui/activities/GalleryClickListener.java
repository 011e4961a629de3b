package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the image picker of the user's choice; the picked image returns to the Cropper under
 * request code 3.
 */
class GalleryClickListener implements View.OnClickListener {
	final Cropper activity;

	GalleryClickListener(Cropper activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, activity.chooseAppTitle), 3);
	}
}
