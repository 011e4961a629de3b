/*
 * Gates the standalone syncer behind a login: PluginsFragment shows its login dialog while
 * loggedIn is false, and otherwise the standalonesyncer activity is started without waiting for a
 * result.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class SyncerClickListener implements View.OnClickListener {

	final PluginsFragment pluginsFragment;

	SyncerClickListener(PluginsFragment pluginsFragmentIn) {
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
			Intent i = new Intent("com.torlevex.ucs.standalonesyncer");
			pluginsFragment.startActivity(i);		
		}
	}

}
