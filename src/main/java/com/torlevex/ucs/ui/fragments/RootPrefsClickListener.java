/*
 * Opens the rootprefs activity from SettingsFragment's workaround entry; unlike the sensors and
 * call blocker listeners, it adds no mode extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class RootPrefsClickListener implements View.OnClickListener {

	final SettingsFragment settingsFragment;

	RootPrefsClickListener(SettingsFragment fragment) {
		this.settingsFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent("com.torlevex.ucs.rootprefs");
		settingsFragment.startActivity(i);
	}

}
