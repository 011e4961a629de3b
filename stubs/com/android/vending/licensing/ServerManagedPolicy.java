/*
 * Stand-in for the licence library's policy (outside code, not served by any registry).
 */
package com.android.vending.licensing;

import android.content.Context;

/**
 * The policy that decides from the licence server's answer; here it never allows.
 */
public class ServerManagedPolicy {
	final Context context;
	final AESObfuscator obfuscator;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}

	/** Whether the last answer allows use. The licence server stand-in always refuses. */
	public boolean allowAccess() {
		return false;
	}
}
