/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (outside code; sign-in is not rebuilt here).
 */
package com.facebook.android;

/**
 * Runs requests of a client off the calling thread.
 */
public class AsyncFacebookRunner {
	final Facebook client;

	public AsyncFacebookRunner(Facebook client) {
		this.client = client;
	}
}
