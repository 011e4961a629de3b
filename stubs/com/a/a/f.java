/*
 * Stand-in for the Facebook client's dialog error (outside code; sign-in is not rebuilt here).
 */
package com.a.a;

/**
 * An error of the login dialog.
 */
public class f extends Exception {
	public f(String message) {
		super(message);
	}
}
