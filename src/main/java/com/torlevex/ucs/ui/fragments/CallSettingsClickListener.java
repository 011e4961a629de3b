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
		// The mode is sent as the string form of the licence flag, not as a boolean extra.
		intent.putExtra("mode", "" + SettingsFragment.licensed);
		fragment.startActivity(intent);
	}
}
