package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class CallSettingsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	CallSettingsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.generalcallsettings");
		// The mode is sent as a string: "3" when licensed, "0" otherwise, as the screens read it.
		intent.putExtra("mode", SettingsFragment.licensed ? "3" : "0");
		fragment.startActivity(intent);
	}
}
