/*
 * SetupWP8 previous-button handler: gives key haptic feedback, starts action
 * com.torlevex.ucs.setupwizardp7 and finishes SetupWP8 so Back does not reopen it.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp8GoP7Listener implements View.OnClickListener{
	final SetupWP8 activity;
	
	SetupWp8GoP7Listener(SetupWP8 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent intent = new Intent("com.torlevex.ucs.setupwizardp7");
		activity.startActivity(intent);
		activity.finish();
	
	}

}
