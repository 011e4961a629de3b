package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class PrivacySettingsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	PrivacySettingsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.privacyprefs");
		// The mode extra is a String built from the flag: "3" when licensed, else "0".
		intent.putExtra("mode", SettingsFragment.licensed ? "3" : "0");
		fragment.startActivity(intent);
	}
}
