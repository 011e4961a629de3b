/*
 * Forwards every click its dialog reports to the theme manager.
 */
package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

class SuperThemeChoiceListener implements DialogInterface.OnClickListener {

	final SuperThemeManager themeManager;
	
	SuperThemeChoiceListener(SuperThemeManager manager) {
		themeManager = manager;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index reaches onThemeSelected as given, just as it does from the OK and
		// cancel listeners.
		themeManager.onThemeSelected(dialog, which);			
	}

}
