package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

/**
 * Opens this app's store page, as the Rate button of the lite rate dialog does.
 */
class RateLiteClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	RateLiteClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.torlevex.ucs"));
		PrefsStore.putBoolean("didrate", true);
		fragment.startActivity(intent);
	}
}
