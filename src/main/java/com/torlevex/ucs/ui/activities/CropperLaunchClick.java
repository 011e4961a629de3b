/*
 * Opens the cropper screen for the profile's contact through an action-string intent and expects a
 * result back under request code 1000.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;

class CropperLaunchClick implements View.OnClickListener {
	
	final ContactProfileActivity activity;

	CropperLaunchClick(ContactProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Fire cropper passing the contact id
		Intent mainIntent = new Intent("com.torlevex.ucs.cropper");
		// The contact id travels as a string under "cid", e.g. id 42 becomes "42".
		mainIntent.putExtra("cid", String.valueOf(activity.contactId));
		
		// Call cropper with appropriate mode
		if(activity.invertNames)
			mainIntent.putExtra("mode", "3");
		else
			mainIntent.putExtra("mode", "1");
		
		// The mode extra is "3" when names are inverted and "1" otherwise; 1000 is the request
		// code that the activity's result callback receives.
		activity.startActivityForResult(mainIntent, 1000);
    }
}
