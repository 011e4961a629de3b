package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

/**
 * Opens the phone syncer screen and passes the licence flag along with it.
 */
class PhoneSyncerClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	PhoneSyncerClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.phonesyncer");
		// The flag is sent in string form ("3" licensed, "0" not), so reading it as a boolean
		// extra would give only the default.
		intent.putExtra("mode", SettingsFragment.licensed ? "3" : "0");
		fragment.startActivity(intent);
	}
}
