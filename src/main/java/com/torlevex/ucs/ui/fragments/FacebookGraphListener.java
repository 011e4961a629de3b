package com.torlevex.ucs.ui.fragments;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.FbRecord;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the Facebook login dialog. On success it stores the session token and its expiry,
 * rebuilds the fragment's friend list from the Graph response, saves it, and schedules a button
 * refresh.
 */
class FacebookGraphListener implements com.facebook.android.Facebook.DialogListener {
		
	final FacebookFragment owner;
	
	FacebookGraphListener(FacebookFragment i) {
		owner = i;
	}


	/**
	 * Cancel and both error callbacks do nothing, so the stored token and friend list stay as they
	 * were.
	 */
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onFacebookError(com.facebook.android.FacebookError e) {
		
	}

	@Override
	public void onComplete(Bundle session) {
		PrefsStore.putString("access_token", owner.facebookSession.getFacebook().getAccessToken());
		PrefsStore.putLong("access_expires", owner.facebookSession.getFacebook().getAccessExpires());
		
		int numFriends = 0;
		// Runs on whatever thread delivers onComplete, and the parse below needs the whole
		// response.
		String response = owner.facebookSession.fetchFriends();
		
		try {
			JSONObject jsonResponse = new JSONObject(response);
			JSONArray jsonArray = jsonResponse.getJSONArray("data");

			if (jsonArray != null)
				numFriends = jsonArray.length();

			// Cleared only after the response parses. If an exception is thrown later, the list
			// keeps the records added so far and is neither sorted nor saved.
			owner.fbFriends.clear();

			for (int i = 0; i < numFriends; i++) {
				JSONObject curr = jsonArray.getJSONObject(i);
				owner.fbFriends.add(new FbRecord(curr.getString("name"), curr.getString("id")));
			}
			
			// Case-insensitive, so "alice" sorts before "Bob".
			Collections.sort(owner.fbFriends, new FbRecordNameComparator(owner));
			owner.saveFriendList(owner.fbFriends);
			
			// The refresh goes through the handler, so updateButtons runs on the handler's thread.
			owner.handler.post(new ListRefreshRunnable(this));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(com.facebook.android.DialogError t) {
		
	}

}
