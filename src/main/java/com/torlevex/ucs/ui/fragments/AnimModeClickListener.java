/*
 * Makes a plugins-tab entry require a login: until PluginsFragment.loggedIn is set it asks the
 * fragment to show its login dialog, and then it starts the animmode activity for a result with
 * request code 1480.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class AnimModeClickListener implements View.OnClickListener {

	final PluginsFragment pluginsFragment;

	AnimModeClickListener(PluginsFragment pluginsFragmentIn) {
		pluginsFragment = pluginsFragmentIn;
	}
	
	@Override
	public void onClick(View v) {
		if (!pluginsFragment.loggedIn)
		{
			pluginsFragment.showLoginDialog();
		}
		else
		{
			Intent i = new Intent("com.torlevex.ucs.animmode");
			pluginsFragment.startActivityForResult(i, 1480);		
		}
	}

}
