/*
 * SetupWP5 button handler: plays key haptic feedback, starts action com.torlevex.ucs.setupwizardp4
 * and finishes SetupWP5, so Back does not reopen it.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp5GoP4Listener implements View.OnClickListener{
	final SetupWP5 activity;
	
	SetupWp5GoP4Listener(SetupWP5 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent intent = new Intent("com.torlevex.ucs.setupwizardp4");
		activity.startActivity(intent);
		activity.finish();
	
	}

}
