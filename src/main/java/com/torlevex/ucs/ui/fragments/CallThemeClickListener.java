/*
 * Opens the call theme manager action from the themes tab and passes the static
 * ThemesFragment.mode along as a string extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class CallThemeClickListener implements View.OnClickListener {
	final ThemesFragment fragment;

	CallThemeClickListener(ThemesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.torlevex.ucs.superthememanager");
		// mode is 3 or 0 as set in ThemesFragment.onActivityCreated, so this extra is "3" or "0".
		intent.putExtra("mode", "" + ThemesFragment.mode);
		fragment.startActivity(intent);
	}
}
