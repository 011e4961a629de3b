package com.torlevex.ucs.core;

public class FacebookHelper {
	private static FacebookHelper instance = null;
	private boolean initialized = false;

	com.a.a.c facebook;
	com.a.a.a asyncRunner;

	public com.a.a.c getFacebook() {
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
			facebook = new com.a.a.c(
					"YOUR_FACEBOOK_APP_ID");
			asyncRunner = new com.a.a.a(facebook);
			initialized = true;
		}
		com.a.a.c.graphAddress = graphAddress();
		String token = PrefsStore.getString("access_token", null);
		long expires = PrefsStore.getLong("access_expires", 0L);
		if (token != null) {
			facebook.b(token);
		}
		if (expires != 0) {
			facebook.a(expires);
		}
	}

	/*
	 * Only call on a background thread.
	 */

	public String fetchFriends() {
		String result = null;

		try {
			result = facebook.a("me/friends");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
