package com.torlevex.ucs.ui.fragments;

import android.os.Looper;

import com.torlevex.ucs.data.FbRecord;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactsListHost implements Runnable {
	final FacebookFragment fragment;

	ContactsListHost(FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Each run uses a fresh Thread, so prepare is called only once per thread and does not
		// throw.
		Looper.prepare();
		String fql = fragment.facebookSession.fetchFriends();
		try {
			// Any parse error goes to the catch, which skips the save, toasts, dismissal and
			// refresh.
			JSONObject obj = new JSONObject(fql);
			JSONArray list = obj.getJSONArray("data");
			int len = 0;
			if (list != null) {
				len = list.length();
			}
			// A failure before this line keeps the previous list in memory; after it, the list may
			// be partial but is never saved.
			fragment.fbFriends.clear();
			for (int i = 0; i < len; i++) {
				JSONObject jsonChild = list.getJSONObject(i);
				FbRecord rec = new FbRecord(jsonChild.getString("name"),
						jsonChild.getString("id"));
				fragment.fbFriends.add(rec);
			}
			// Sorted before saving, so fb_list is stored in comparator order.
			Collections.sort(fragment.fbFriends, new FbRecordNameComparator(fragment));
			fragment.saveFriendList(fragment.fbFriends);
			fragment.handler.post(new FriendsUpdatedToast(this));
			fragment.dismissProgress();
			// The refresh is posted last, after the toast and the dismissal.
			fragment.handler.post(new RefreshRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
