/*
 * Click handler for a SetupWP1 button: key haptic feedback, then it starts action
 * com.torlevex.ucs.setupwizardp11 and finishes SetupWP1 so Back skips it.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp1GoP11Listener implements View.OnClickListener{
	final SetupWP1 activity;
	
	SetupWp1GoP11Listener(SetupWP1 activity){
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
