package com.torlevex.ucs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Filters the list by name as the text changes. The side index is shown, and rebuilt on focus,
 * only while the filter box is empty.
 */
class PhoneFilterWatcher implements TextWatcher {

	final DisplayContactsWithPhone activity;

	PhoneFilterWatcher(DisplayContactsWithPhone act) {
		activity = act;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.adapter.getFilter().filter(s.toString());
		if (s.length() == 0) {
			activity.sideIndex.setVisibility(View.VISIBLE);
			DisplayContactsWithPhone.sectionIndexEnabled = true;
		} else {
			activity.sideIndex.setVisibility(View.INVISIBLE);
			DisplayContactsWithPhone.sectionIndexEnabled = false;
		}
	}
}
