package com.torlevex.ucs.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store's search for theme packs: packages named com.ucs.theme*, as the theme screens
 * look for them.
 */
class DownloadThemesClickListener implements View.OnClickListener {
	final ThemesFragment fragment;

	DownloadThemesClickListener(ThemesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=com.ucs.theme"));
		try {
			fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app on this device can open the store link
		}
	}
}
