/*
 * Opens the SMS theme manager action from the themes tab; unlike CallThemeClickListener it passes
 * no mode extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class SmsThemeClickListener implements View.OnClickListener {
	final ThemesFragment fragment;

	SmsThemeClickListener(ThemesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.smsthememanager");
		fragment.startActivity(intent);
	}
}
