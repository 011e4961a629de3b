/*
 * Stand-in for the licence library's error codes (outside code, not served by any registry).
 */
package com.android.vending.licensing;

/**
 * Why a licence check could not be run.
 */
public enum m {
	INVALID_PACKAGE_NAME,
	NON_MATCHING_UID,
	NOT_MARKET_MANAGED,
	CHECK_IN_PROGRESS,
	INVALID_PUBLIC_KEY,
	MISSING_PERMISSION
}
