/*
 * Opens the SMS preferences action from the settings tab, passing the licence flag as a mode
 * extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class SmsSettingsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	SmsSettingsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.smsprefs");
		// String concatenation turns the boolean into "true" or "false", unlike the "3" or "0"
		// sent by some sibling listeners.
		intent.putExtra("mode", "" + SettingsFragment.licensed);
		fragment.startActivity(intent);
	}
}
