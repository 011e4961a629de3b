/*
 * Opens the mci_prefs PreferenceScreen of SetupWP2 by simulating a list click at buttonTypePref's
 * order. With null parent and view, that order is used directly as the row index, so the two must
 * agree.
 */
package com.torlevex.ucs.ui.setup;

import android.preference.PreferenceScreen;
import android.view.View;

class SetupWp2ShowMciPrefsListener implements View.OnClickListener{
	final SetupWP2 activity;
	
	SetupWp2ShowMciPrefsListener(SetupWP2 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		int position = activity.buttonTypePref.getOrder();
		PreferenceScreen pref = (PreferenceScreen)activity.findPreference("mci_prefs");
		pref.onItemClick(null, null, position, 0);
	
	}

}
