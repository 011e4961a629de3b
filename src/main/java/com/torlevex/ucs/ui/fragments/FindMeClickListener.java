package com.torlevex.ucs.ui.fragments;

import android.view.View;

/**
 * Reads the static loggedIn, so until PluginsFragment.onActivityCreated has run, every click shows the
 * login dialog.
 */
class FindMeClickListener implements View.OnClickListener {
	
	final PluginsFragment owner;
	
	FindMeClickListener(PluginsFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		if (! PluginsFragment.loggedIn) {
			owner.showLoginDialog();
		} else {
			owner.openFindMe();
		}
	}

}
