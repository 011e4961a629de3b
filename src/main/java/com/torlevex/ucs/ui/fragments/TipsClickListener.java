/*
 * Opens the tips dialog through the host activity, which must be a Revolution or the cast throws.
 */
package com.torlevex.ucs.ui.fragments;

import android.view.View;

class TipsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	TipsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		((Revolution) fragment.getActivity()).showTipsDialog();
	}
}
