/*
 * Stand-in for the Facebook Android SDK's DialogError, the dialog error (outside code; sign-in is not rebuilt here).
 */
package com.facebook.android;

/**
 * An error of the login dialog.
 */
public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
