/*
 * SetupWP2 button handler that gives key haptic feedback, starts the
 * com.torlevex.ucs.setupwizardp11 action and then finishes SetupWP2, so Back does not return
 * there.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp2GoP11Listener implements View.OnClickListener{
	final SetupWP2 activity;
	
	SetupWp2GoP11Listener(SetupWP2 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent intent = new Intent("com.torlevex.ucs.setupwizardp11");
		activity.startActivity(intent);
		activity.finish();
	
	}

}
