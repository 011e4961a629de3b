/*
 * Writes the Facebook crop checkbox state straight into ucs_facebook_crop_pref on every change;
 * FacebookFragment reads the same key to set the box's initial state.
 */
package com.torlevex.ucs.ui.fragments;

import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.ui.views.CheckedChangeListener;

class CropModeListener implements CheckedChangeListener {
	final FacebookFragment fragment;

	CropModeListener(FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		PrefsStore.putBoolean("ucs_facebook_crop_pref", isChecked);
	}
}
