/*
 * Stand-in for the Facebook Android SDK's Facebook client and its DialogListener, the login
 * listener (outside code; sign-in is not rebuilt here). Logging in completes at once with a local
 * token; Graph requests are sent to the Graph address.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The client: session token, expiry, login and Graph requests.
 */
public class Facebook {
	/** Where Graph requests go; the app hands it its Graph address setting. */
	public static String graphAddress = "https://graph.facebook.com/";

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Whether the session holds a token that has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The access token. */
	public String getAccessToken() {
		return accessToken;
	}

	/** When the token expires, in milliseconds since the epoch. */
	public long getAccessExpires() {
		return accessExpires;
	}

	/** Sets the access token. */
	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Sets when the token expires. */
	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	/** Logs in: the session gets a token for an hour and the listener is told. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "-" + Long.toHexString(System.nanoTime());
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	/** Hands the result of the login activity on; the stand-in's login needs none. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Sends a Graph request and answers its body. */
	public String request(String graphPath) throws IOException {
		String address = graphAddress + graphPath + "?access_token=" + (accessToken == null ? "" : accessToken);
		InputStream in = new URL(address).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Told how a login ended.
	 */
	public interface DialogListener {
		/** The login was cancelled. */
		void onCancel();

		/** The login completed; the bundle holds the token and expiry. */
		void onComplete(Bundle values);

		/** The service answered with an error. */
		void onFacebookError(FacebookError error);

		/** The login dialog failed. */
		void onError(DialogError error);
	}
}
