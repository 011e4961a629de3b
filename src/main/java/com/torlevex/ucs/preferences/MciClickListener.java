/*
 * Click handler that opens a row of the mci_prefs screen as if it were tapped, using the
 * button-type preference's order as the row position.
 */
package com.torlevex.ucs.preferences;

import android.preference.PreferenceScreen;
import android.view.View;

class MciClickListener implements View.OnClickListener {

	final Mci mci;

	MciClickListener(Mci mci) {
		this.mci = mci;
	}

	@Override
	public void onClick(View v) {
		int buttonOrder = mci.buttonTypePref.getOrder();
		((PreferenceScreen)mci.findPreference("mci_prefs")).onItemClick(null, null, buttonOrder, 0);
	}

}
