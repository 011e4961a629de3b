package com.torlevex.ucs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.data.ContactRecord;

/**
 * Opens the cropper with the shared picture for the tapped contact and closes the list. Once
 * "slayout" reaches 6, a contact without its own id + "l" flag gets the lite-limit dialog instead.
 */
class DirectItemClickListener implements AdapterView.OnItemClickListener {

	final DisplayContactsDirectPic activity;

	DirectItemClickListener(DisplayContactsDirectPic act) {
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.savedPosition = position;
		ContactRecord contact = (ContactRecord) activity.contacts.get(position);
		if (activity.prefs.getInt("slayout", 0) >= 6 && !activity.prefs.getBoolean(contact.id + "l", false)) {
			activity.showLiteLimitDialog();
		} else {
			Intent intent = new Intent("com.torlevex.ucs.cropper");
			intent.putExtra("cid", String.valueOf(contact.id));
			intent.putExtra("mode", "5");
			intent.putExtra("isForDefaultPic", activity.sharedPicUri.toString());
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
