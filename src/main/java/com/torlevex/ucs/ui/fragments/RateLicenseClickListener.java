package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

/**
 * Opens the license app's store page, as the Rate button of the license rate dialog does.
 */
class RateLicenseClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	RateLicenseClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
		PrefsStore.putBoolean("didrateLicense", true);
		fragment.startActivity(intent);
	}
}
