/*
 * Tap handler for the compose button: unless the long-press preference is on, it vibrates and then
 * either opens the messaging app for the sender or, when checkSignature fails, opens the reply
 * menu.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

class SmsComposeClick implements View.OnClickListener {
	
	final UltimateSmsActivity activity;

	SmsComposeClick(UltimateSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		// Do nothing if 'Use long-press...' option is set
		if (!activity.prefs.getBoolean("sms_button_longpress", false)) {
 
			// Otherwise vibrate
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			// If signature present open thread
			if(activity.checkSignature(activity.context)) {
				// The messages are marked read before the messaging app takes over.
				activity.markSmsRead(activity.context, activity.address, activity.messages);
				
				// Below API 17 a view intent with the mms-sms type and an "address" extra is used;
				// from 17 on, ACTION_SENDTO with an smsto: URI.
				if (Build.VERSION.SDK_INT < 17) {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.setType("vnd.android-dir/mms-sms");
					smsIntent.putExtra("address", activity.address);
					activity.startActivity(smsIntent);
				} else {
					Uri smsUri = Uri.parse("smsto:"+activity.address);
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
					activity.startActivity(smsIntent);
				}
				
				// finishOnStop is cleared on both paths before the popup hands off.
				activity.finishOnStop = false;
				
				// The autodismiss preference defaults to true, so the popup closes unless that
				// setting is turned off.
				if(activity.prefs.getBoolean("sms_autodismiss_pref", true))
					activity.finish();
			} else {
				activity.finishOnStop = false;
				activity.openReplyMenu();
			}	
		}
	}

}
