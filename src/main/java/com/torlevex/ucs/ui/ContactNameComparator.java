/*
 * Orders ContactRecord objects alphabetically by name without regard to case, through a raw
 * Comparator that casts each argument.
 */
package com.torlevex.ucs.ui;

import com.torlevex.ucs.data.ContactRecord;

import java.util.Comparator;

public class ContactNameComparator implements Comparator {

	final NameFormatter owner;
	
	public ContactNameComparator(final NameFormatter owner) {
		
		this.owner = owner;
	}
	
	/**
	 * Both names must be non-null; a negative result puts first earlier, so "adams" sorts before
	 * "Brown".
	 */
	public int compareByName(ContactRecord first, ContactRecord second) {
		
		String firstIdentifier = first.name;
		String secondIdentifier = second.name;
		return firstIdentifier.compareToIgnoreCase(secondIdentifier);
	}

	@Override
	public int compare(Object first, Object second) {
		
		return compareByName((ContactRecord)first, (ContactRecord)second);
	}
}
