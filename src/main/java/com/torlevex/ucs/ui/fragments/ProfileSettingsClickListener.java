/*
 * Opens the profile settings action from the settings tab; unlike most of its neighbours it passes
 * no mode extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class ProfileSettingsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	ProfileSettingsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.profilesettings");
		fragment.startActivity(intent);
	}
}
