/*
 * SetupWP7 next-button handler that plays key haptic feedback, launches
 * com.torlevex.ucs.setupwizardp8 and finishes SetupWP7, so only the final page stays open.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp7GoP8Listener implements View.OnClickListener{
	final SetupWP7 activity;
	
	SetupWp7GoP8Listener(SetupWP7 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent intent = new Intent("com.torlevex.ucs.setupwizardp8");
		activity.startActivity(intent);
		activity.finish();
	
	}

}
