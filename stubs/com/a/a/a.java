/*
 * Stand-in for the Facebook client's asynchronous runner (outside code; sign-in is not rebuilt here).
 */
package com.a.a;

/**
 * Runs requests of a client off the calling thread.
 */
public class a {
	final c client;

	public a(c client) {
		this.client = client;
	}
}
