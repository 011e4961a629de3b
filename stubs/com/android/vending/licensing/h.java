/*
 * Stand-in for the licence library's checker and the licence server behind it (outside code, not
 * served by any registry). The server is not reachable here: every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

/**
 * Runs a licence check and reports the outcome to the callback.
 */
public class h {
	private final Context context;
	private final ServerManagedPolicy policy;

	public h(Context context, ServerManagedPolicy policy, String publicKey, String unused) {
		this.context = context;
		this.policy = policy;
	}

	/** Checks the licence; the answer is always "not licensed". */
	public void a(LicenseCheckerCallback callback) {
		if (policy.allowAccess()) {
			callback.a();
		} else {
			callback.b();
		}
	}
}
