/*
 * Opens the first setup wizard screen from the settings tab, passing the licence flag as a mode
 * extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class SetupWizardClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	SetupWizardClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.setupwizardp1");
		// Sends "true" or "false" as text, not the "3" or "0" form used by the call, privacy and
		// phone syncer listeners.
		intent.putExtra("mode", "" + SettingsFragment.licensed);
		fragment.startActivity(intent);
	}
}
