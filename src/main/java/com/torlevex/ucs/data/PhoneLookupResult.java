/*
 * Carries the name, type label and id found for a phone number, along with the ContactManager that
 * built it.
 */
package com.torlevex.ucs.data;

public class PhoneLookupResult 
{
	final ContactManager manager;
	public String name;
	public String label;
	public long id;
	
	public PhoneLookupResult(ContactManager manager, String name, String label, long id) {
		super();
		this.manager = manager;
		this.name = name;
		this.label = label;
		this.id = id;
	}

}
