package com.torlevex.ucs.data;

public class ContactInfo {
	public String title;
	public String subtitle;
	public long id;

	/**
	 * Keeps the title, the subtitle and the id as given.
	 */
	public ContactInfo(String title, String subtitle, long id) {
	    this.id     = id;
		this.title = title;
	    this.subtitle = subtitle;
	}
}
