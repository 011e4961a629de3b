package com.torlevex.ucs.ui.activities;

import android.graphics.Bitmap;

/**
 * SBrowser's cache of one SMS thread: the address, name, photo, contact id and call-back number
 * looked up for its first message, reused for the thread's later messages.
 */
class ThreadRecord {
	final SBrowser browser;
	final long threadId;
	final String address;
	final String name;
	final Bitmap photo;
	final long contactId;
	final String callbackNumber;

	ThreadRecord(SBrowser browser, long threadId, String address, String name, Bitmap photo,
			long contactId, String callbackNumber) {
		this.browser = browser;
		this.threadId = threadId;
		this.address = address;
		this.name = name;
		this.photo = photo;
		this.contactId = contactId;
		this.callbackNumber = callbackNumber;
	}
}
