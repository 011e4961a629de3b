package com.torlevex.ucs.core;

public class FacebookHelper {
	private static FacebookHelper instance = null;
	private boolean initialized = false;

	com.facebook.android.Facebook facebook;
	com.facebook.android.AsyncFacebookRunner asyncRunner;

	public com.facebook.android.Facebook getFacebook() {
		return facebook;
	}

	/**
	 * The Graph address setting ("facebook_graph_address"): where the friend list and the
	 * pictures are fetched from, the real service unless a local replacement is set.
	 */
	public static String graphAddress() {
		return PrefsStore.getString("facebook_graph_address", "https://graph.facebook.com/");
	}

	/**
	 * The client is created only on the first call. Later calls just reapply the stored token and
	 * expiry, and a null token or zero expiry skips that step.
	 */
	public void restoreSession(){
		//Initialize if necessary
		if(!initialized) {
			facebook = new com.facebook.android.Facebook(
					"YOUR_FACEBOOK_APP_ID");
			asyncRunner = new com.facebook.android.AsyncFacebookRunner(facebook);
			initialized = true;
		}
		com.facebook.android.Facebook.graphAddress = graphAddress();
		String token = PrefsStore.getString("access_token", null);
		long expires = PrefsStore.getLong("access_expires", 0L);
		if (token != null) {
			facebook.setAccessToken(token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
	}

	/*
	 * Only call on a background thread.
	 */

	public String fetchFriends() {
		String result = null;

		try {
			result = facebook.request("me/friends");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
