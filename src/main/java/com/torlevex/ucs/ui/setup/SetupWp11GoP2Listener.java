/*
 * Click handler for a SetupWP11 button that plays key haptic feedback, launches action
 * com.torlevex.ucs.setupwizardp2 and finishes SetupWP11, removing it from the back stack.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp11GoP2Listener implements View.OnClickListener{
	final SetupWP11 activity;
	
	SetupWp11GoP2Listener(SetupWP11 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent intent = new Intent("com.torlevex.ucs.setupwizardp2");
		activity.startActivity(intent);
		activity.finish();
	
	}

}
