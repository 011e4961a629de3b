/*
 * Stand-in for the licence library's callback interface (outside code, not served by any registry).
 */
package com.android.vending.licensing;

/**
 * Receives the outcome of a licence check.
 */
public interface LicenseCheckerCallback {
	/** The licence is valid. */
	void a();

	/** The licence is not valid. */
	void b();

	/** The check could not be run. */
	void a(m errorCode);
}
