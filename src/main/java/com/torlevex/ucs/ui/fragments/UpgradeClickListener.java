package com.torlevex.ucs.ui.fragments;

import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

/**
 * Opens the license app's store page so a lite user can upgrade.
 */
class UpgradeClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	UpgradeClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		PrefsStore.openMarketPage(fragment.getActivity());
	}
}
