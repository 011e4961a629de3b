/*
 * Stand-in for the Facebook Android SDK's FacebookError, the service error (outside code; sign-in is not rebuilt here).
 */
package com.facebook.android;

/**
 * An error answered by the service.
 */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
