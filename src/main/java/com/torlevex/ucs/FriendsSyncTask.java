package com.torlevex.ucs;

import com.torlevex.ucs.data.FbRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs on its own thread: fetches the friend list, saves it as fb_list and closes the progress
 * dialog. A response that does not parse leaves the saved list as it was.
 */
class FriendsSyncTask implements Runnable {

	final FacebookPrefs owner;

	FriendsSyncTask(FacebookPrefs prefs) {
		owner = prefs;
	}

	@Override
	public void run() {
		try {
			JSONArray friends = new JSONObject(owner.facebookManager.fetchFriends()).getJSONArray("data");
			ArrayList records = new ArrayList();
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = friends.getJSONObject(i);
				records.add(new FbRecord(friend.getString("name"), friend.getString("id")));
			}
			owner.saveFbRecords(records);
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.dismissProgress();
	}
}
