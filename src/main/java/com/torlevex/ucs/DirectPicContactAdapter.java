package com.torlevex.ucs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.contacts.ContactAdapter;

import java.util.ArrayList;

/**
 * Rows of the old shared-picture contact list: the one version's contact rows and name filter, with the picture
 * this list picks for each contact through its own loadContactPhoto.
 */
class DirectPicContactAdapter extends ContactAdapter {

	final DisplayContactsDirectPic activity;

	DirectPicContactAdapter(DisplayContactsDirectPic act, Context context, int layoutId, ArrayList records) {
		super(context, layoutId, records, act.defaultPhoto, false);
		activity = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		avatar.setImageBitmap(activity.loadContactPhoto(activity.getContentResolver(), ((ContactRecord) getItem(position)).id));
		return row;
	}
}
