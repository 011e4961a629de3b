package com.torlevex.ucs;

import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.data.ContactRecord;

import java.io.File;

/**
 * In batch-unlink mode a tap unlinks the contact from Facebook and rebuilds the list without it.
 * Otherwise it offers the friends matching the contact's name, or all friends when none match;
 * once "slayout" reaches 6, a contact without its own id + "l" flag gets the lite-limit dialog
 * instead.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {

	final DisplayContactsDirectFb activity;

	ContactItemClickListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.savedPosition = position;
		activity.contactId = String.valueOf(((ContactRecord) activity.contacts.get(position)).id);
		if (DisplayContactsDirectFb.batchUnlink) {
			// isHD follows whether the contact's own _CID_<id>.jpg exists.
			activity.prefsEditor.remove(activity.contactId + "_fbid");
			activity.prefsEditor.putBoolean(activity.contactId + "isFB", false);
			activity.prefsEditor.putString(activity.contactId + "FBurl", "reset");
			activity.prefsEditor.putBoolean(activity.contactId + "isHD",
					new File(activity.getFilesDir() + "/_CID_" + activity.contactId + ".jpg").exists());
			activity.prefsEditor.commit();
			activity.onRestart();
		} else if (activity.prefs.getInt("slayout", 0) >= 6 && !activity.prefs.getBoolean(activity.contactId + "l", false)) {
			activity.showLiteLimitDialog();
		} else {
			activity.fbMatches = activity.findFbMatches();
			if (activity.fbMatches.size() == 0) {
				activity.fbMatches = activity.loadFbRecords();
				activity.showFacebookLinkDialog();
			} else {
				activity.showFacebookSuggestionsDialog();
			}
		}
	}
}
