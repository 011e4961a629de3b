/*
 * Stand-in for the Facebook client's service error (outside code; sign-in is not rebuilt here).
 */
package com.a.a;

/**
 * An error answered by the service.
 */
public class b extends RuntimeException {
	public b(String message) {
		super(message);
	}
}
