/*
 * Stand-in for the Facebook client (outside code; sign-in is not rebuilt here). Logging in
 * completes at once with a local token; Graph requests are sent to the Graph address.
 */
package com.a.a;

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
public class c {
	/** Where Graph requests go; the app hands it its Graph address setting. */
	public static String graphAddress = "https://graph.facebook.com/";

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public c(String appId) {
		this.appId = appId;
	}

	/** Whether the session holds a token that has not expired. */
	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The access token. */
	public String b() {
		return accessToken;
	}

	/** When the token expires, in milliseconds since the epoch. */
	public long c() {
		return accessExpires;
	}

	/** Sets the access token. */
	public void b(String token) {
		accessToken = token;
	}

	/** Sets when the token expires. */
	public void a(long expires) {
		accessExpires = expires;
	}

	/** Logs in: the session gets a token for an hour and the listener is told. */
	public void a(Activity activity, String[] permissions, e listener) {
		accessToken = appId + "-" + Long.toHexString(System.nanoTime());
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "3600");
		listener.a(values);
	}

	/** Hands the result of the login activity on; the stand-in's login needs none. */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	/** Sends a Graph request and answers its body. */
	public String a(String graphPath) throws IOException {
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
}
