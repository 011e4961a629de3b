package com.torlevex.ucs.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;

/**
 * The one writer of contact photos: stores a bitmap as the photo of a phone contact in the
 * contacts provider. A single shared instance.
 */
public class ContactPhotoWriter {

	private static ContactPhotoWriter instance = null;

	public static ContactPhotoWriter getInstance() {
		if (instance == null) {
			instance = new ContactPhotoWriter();
		}
		return instance;
	}

	/**
	 * Writes the bitmap, as a JPEG, into the photo row of each raw contact of the contact: the
	 * existing photo row is replaced, a missing one is added.
	 */
	public void setContactPhoto(long contactId, Bitmap bmp, Context context) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] photo = out.toByteArray();

		ContentResolver resolver = context.getContentResolver();
		Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (raw == null) {
			return;
		}
		while (raw.moveToNext()) {
			String rawId = String.valueOf(raw.getLong(0));
			ContentValues values = new ContentValues();
			values.put(Photo.PHOTO, photo);
			int updated = resolver.update(Data.CONTENT_URI, values,
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { rawId, Photo.CONTENT_ITEM_TYPE });
			if (updated == 0) {
				values.put(Data.RAW_CONTACT_ID, Long.valueOf(rawId));
				values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				resolver.insert(Data.CONTENT_URI, values);
			}
		}
		raw.close();
	}
}
