/*
 * Manager-button handler for SetupWP8. After key haptic feedback it opens DisplayContactsList with
 * the int extra variant set to 0, then finishes SetupWP8 so the wizard does not stay behind it.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.torlevex.ucs.ui.activities.DisplayContactsList;

class SetupWp8OpenContactsListener implements View.OnClickListener{
	final SetupWP8 activity;
	
	SetupWp8OpenContactsListener(SetupWP8 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		Intent intent = new Intent(activity.getApplicationContext(), DisplayContactsList.class);
    	intent.putExtra("variant", 0);
		activity.startActivity(intent);
		activity.finish();
	
	}

}
