package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class CallBlockerClickListener implements View.OnClickListener {

	final SettingsFragment settingsFragment;

	CallBlockerClickListener(SettingsFragment fragment) {
		this.settingsFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent("com.torlevex.ucs.callblocker");
		// The mode extra is the licensed flag as the string "3" or "0", not a boolean extra.
		i.putExtra("mode", SettingsFragment.licensed ? "3" : "0");
		settingsFragment.startActivity(i);
	}

}
