/*
 * Row views come from the list handed to the constructor, read by position, and the adapter reuses
 * any recycled row it is given, so only the name text changes per row.
 */
package com.torlevex.ucs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlevex.ucs.data.FbRecord;

import java.util.ArrayList;

/**
 * Fills fb_item rows of the link dialogs, showing each FbRecord's name in the cname view.
 */
class FbListAdapter extends ArrayAdapter {

	final DisplayContactsDirectFb activity;
	/**
	 * Same list given to ArrayAdapter; every item must be an FbRecord, or the cast in getView
	 * throws ClassCastException.
	 */
	private ArrayList records;

	FbListAdapter(DisplayContactsDirectFb act, Context context, int layoutId, ArrayList records) {
		super(context, layoutId, records);
		activity = act;
		this.records = records;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A new fb_item row is inflated only when no recycled view is offered.
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.fb_item, null);
		}
		TextView name = (TextView) row.findViewById(R.id.cname);
		name.setText(((FbRecord) records.get(position)).name);
		return row;
	}
}
