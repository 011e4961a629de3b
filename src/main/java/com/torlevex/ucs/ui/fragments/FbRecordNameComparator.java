/*
 * Compares FbRecord values by name only. compare delegates to compareRecords.
 */
package com.torlevex.ucs.ui.fragments;

import com.torlevex.ucs.data.FbRecord;

import java.util.Comparator;

/**
 * Orders records by name, ignoring case.
 */
public class FbRecordNameComparator implements Comparator<FbRecord> {

	final FacebookFragment owner;
	
	public FbRecordNameComparator(FacebookFragment fragment) {
		owner = fragment;
	}

	public int compareRecords(FbRecord f1, FbRecord f2) {
		// Throws NullPointerException if either name is null.
		return f1.name.compareToIgnoreCase(f2.name);
	}

	@Override
	public int compare(FbRecord f1, FbRecord f2) {
		return compareRecords(f1, f2);
	}

}
