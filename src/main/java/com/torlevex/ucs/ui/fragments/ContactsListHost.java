package com.torlevex.ucs.ui.fragments;

import android.os.Looper;

import com.torlevex.ucs.data.FbRecord;

import java.util.ArrayList;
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
			// Any parse error goes to the catch, which skips the save, toasts and refresh but
			// still dismisses the progress dialog.
			JSONObject obj = new JSONObject(fql);
			JSONArray list = obj.getJSONArray("data");
			int len = 0;
			if (list != null) {
				len = list.length();
			}
			// Records are parsed into a separate list first, so a failure keeps the previous list
			// in memory.
			ArrayList<FbRecord> fresh = new ArrayList<FbRecord>();
			for (int i = 0; i < len; i++) {
				JSONObject jsonChild = list.getJSONObject(i);
				FbRecord rec = new FbRecord(jsonChild.getString("name"),
						jsonChild.getString("id"));
				fresh.add(rec);
			}
			fragment.fbFriends.clear();
			fragment.fbFriends.addAll(fresh);
			// Sorted before saving, so fb_list is stored in comparator order.
			Collections.sort(fragment.fbFriends, new FbRecordNameComparator(fragment));
			fragment.saveFriendList(fragment.fbFriends);
			fragment.handler.post(new FriendsUpdatedToast(this));
			fragment.dismissProgress();
			// The refresh is posted last, after the toast and the dismissal.
			fragment.handler.post(new RefreshRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
			fragment.dismissProgress();
		}
	}
}
