/*
 * Points the Cropper's crop source at the contact's own photo in the contacts provider and then
 * starts the crop with it.
 */
package com.torlevex.ucs.ui.activities;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;

class CropperPhotoClick implements View.OnClickListener {
	
	final Cropper cropper;

	CropperPhotoClick(Cropper cropper) {
		this.cropper = cropper;
	}

	@Override
	public void onClick(View v) {
		// Use the contact's own photo as the crop source
		final Uri selectedContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(cropper.contactId));
        
    	// API level 14 and above get the full-size display photo URI; older levels fall back to
    	// the photo content directory of the contact.
    	if(Build.VERSION.SDK_INT > 13) {
    		cropper.sourceImageUri = Uri.withAppendedPath(selectedContactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
    	} else {
    		cropper.sourceImageUri = Uri.withAppendedPath(selectedContactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    	}	

		// sourceImageUri is set on both branches before this call, so the crop always starts from
		// the contact photo chosen above.
		cropper.startCropIntent();
	}

}
