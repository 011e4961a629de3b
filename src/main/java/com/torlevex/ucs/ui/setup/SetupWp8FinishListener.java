/*
 * Next-button handler for SetupWP8: after key haptic feedback it finishes the page without
 * starting another activity, which ends the wizard.
 */
package com.torlevex.ucs.ui.setup;

import android.view.HapticFeedbackConstants;
import android.view.View;

class SetupWp8FinishListener implements View.OnClickListener{
	final SetupWP8 activity;
	
	SetupWp8FinishListener(SetupWP8 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		activity.finish();
	
	}

}
