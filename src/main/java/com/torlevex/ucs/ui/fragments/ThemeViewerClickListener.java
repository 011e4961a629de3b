package com.torlevex.ucs.ui.fragments;

import android.view.View;

/**
 * Reads the static loggedIn, so the login dialog is shown until onActivityCreated has set it from the
 * license state.
 */
class ThemeViewerClickListener implements View.OnClickListener {
	
	final PluginsFragment owner;
	
	ThemeViewerClickListener(PluginsFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		if (! PluginsFragment.loggedIn) {
			owner.showLoginDialog();
		} else {
			owner.openThemeViewer();
		}
	}

}
