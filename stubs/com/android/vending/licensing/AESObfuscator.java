/*
 * Stand-in for the licence library's obfuscator (outside code, not served by any registry).
 */
package com.android.vending.licensing;

/**
 * Holds the salt, package and device id that the cached licence answer is keyed on.
 */
public class AESObfuscator {
	final byte[] salt;
	final String packageName;
	final String deviceId;

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
