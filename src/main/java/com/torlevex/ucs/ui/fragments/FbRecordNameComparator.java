package com.torlevex.ucs.ui.fragments;

import com.torlevex.ucs.data.FbRecord;

import java.util.Comparator;

/**
 * Despite its name, this orders records by facebookId, ignoring case.
 */
public class FbRecordNameComparator implements Comparator<FbRecord> {

	final FacebookFragment owner;
	
	public FbRecordNameComparator(FacebookFragment fragment) {
		owner = fragment;
	}

	public int compareRecords(FbRecord f1, FbRecord f2) {
		return f1.facebookId.compareToIgnoreCase(f2.facebookId);
	}

	@Override
	public int compare(FbRecord f1, FbRecord f2) {
		return compareRecords(f1, f2);
	}

}
