/*
 * Hands each click on its dialog over to the theme manager's handler.
 */
package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

class SuperThemeOkListener implements DialogInterface.OnClickListener {

	final SuperThemeManager themeManager;
	
	SuperThemeOkListener(SuperThemeManager manager) {
		themeManager = manager;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same call as the other two theme listeners; the dialog and the button index go on
		// unchanged.
		themeManager.onThemeSelected(dialog, which);			
	}

}
