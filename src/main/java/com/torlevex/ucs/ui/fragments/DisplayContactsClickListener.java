/*
 * Opens DisplayContactsList by explicit component with a VIEW action from the settings tab,
 * passing the licence flag and a variant number.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

class DisplayContactsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	DisplayContactsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setComponent(new ComponentName("com.torlevex.ucs",
				"com.torlevex.ucs.ui.activities.DisplayContactsList"));
		// Unlike most settings listeners this sends the boolean as text, "true" or "false", not
		// "3" or "0".
		intent.putExtra("mode", "" + SettingsFragment.licensed);
		// An int extra; UnlinkContactsClickListener opens the same activity with variant 2.
		intent.putExtra("variant", 0);
		fragment.startActivity(intent);
	}
}
