/*
 * Starts the activity registered for the com.torlevex.ucs.backup action when the settings tile is
 * tapped; unlike several sibling listeners it sends no extras.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class BackupClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	BackupClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.backup");
		fragment.startActivity(intent);
	}
}
