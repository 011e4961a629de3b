/*
 * Guards the progress dialog from being closed with Back: returning true for KEYCODE_BACK consumes
 * the key, and false lets every other key go on to default handling.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
	
	final ProgressDialogFragment dialog;
	
	ProgressKeyListener( ProgressDialogFragment dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
	}
}
