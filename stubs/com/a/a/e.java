/*
 * Stand-in for the Facebook client's login listener (outside code; sign-in is not rebuilt here).
 */
package com.a.a;

import android.os.Bundle;

/**
 * Told how a login ended.
 */
public interface e {
	/** The login was cancelled. */
	void a();

	/** The login completed; the bundle holds the token and expiry. */
	void a(Bundle values);

	/** The service answered with an error. */
	void a(b error);

	/** The login dialog failed. */
	void a(f error);
}
