package com.torlevex.ucs.data;

public class ContactInfo {
	public String title;
	public String subtitle;
	public long id;

	/**
	 * t becomes the title and u the subtitle.
	 */
	public ContactInfo(String t, String u, long id) {
	    this.id     = id;
		title = t;
	    subtitle = u;
	}
}
