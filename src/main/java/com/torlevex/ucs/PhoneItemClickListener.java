package com.torlevex.ucs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.data.ContactRecord;

/**
 * Opens the tapped contact's detail screen, remembering the row for the return. Once "slayout"
 * reaches 6, a contact without its own id + "l" flag gets the lite-limit dialog instead.
 */
class PhoneItemClickListener implements AdapterView.OnItemClickListener {

	final DisplayContactsWithPhone activity;

	PhoneItemClickListener(DisplayContactsWithPhone act) {
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.savedPosition = position;
		ContactRecord contact = (ContactRecord) activity.contacts.get(position);
		if (activity.prefs.getInt("slayout", 0) >= 6 && !activity.prefs.getBoolean(contact.id + "l", false)) {
			activity.showLiteLimitDialog();
		} else {
			Intent intent = new Intent("com.torlevex.ucs.displaydetailedcontact");
			intent.putExtra("testecid", contact.id);
			intent.putExtra("testename", contact.key);
			// The list's licensed mode ("3", which turned on videoMode) is handed on.
			intent.putExtra("mode", activity.videoMode ? "3" : "1");
			activity.startActivityForResult(intent, 10000);
		}
	}
}
