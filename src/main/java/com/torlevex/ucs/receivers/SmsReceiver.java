/*
 * Handles an incoming SMS broadcast when ActivateUCSsms is on. It decodes each PDU, joins the
 * message bodies, and corrects the timestamp by a clock drift counted in 30 minute steps. It then
 * opens the app's SMS activity with the sender, text, time and privacy flags from PrefsStore.
 */
package com.torlevex.ucs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

import com.torlevex.ucs.core.PrefsStore;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SmsReceiver extends BroadcastReceiver{

	String originatingAddress;
	String messageBody;
	String receivedTime;
	long timestamp;
	String accumulatedMessages = "";
	 
	/**
	 * Integer division truncates the gap toward zero in 1,800,000 ms chunks. An SMS stamped 45
	 * minutes ahead gives 1 chunk and a drift of 1,800,000; one 20 minutes ahead gives 0. A
	 * nonzero drift is saved to ucs_sms_tdrift, and zero returns without writing.
	 */
	public static long applyClockDrift(Context context, long now, long sms) {
		
	    long drift = 0;		
		long drift_chunk = 1000*60*30;
		long drift_interval = Math.round((sms - now) / drift_chunk);

		if (Math.abs(drift_interval) > 0) {
			// store the offset between the message timestamp and the local clock, in 30 minute steps
			drift = drift_interval * drift_chunk;

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			prefsEditor.putLong("ucs_sms_tdrift", drift);
			prefsEditor.commit();
		}
		return drift;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();		
		Calendar cal = null;
		Date netDate = null;

		int i;
		
		if (!PrefsStore.getBoolean("ActivateUCSsms", true)) {
			return;
		}
		
		if (extras != null) {
			Object[] smsextras = (Object[]) extras.get("pdus");
			
			if (smsextras != null) {
				// Each PDU's body is appended, but the address and time are overwritten, so the
				// activity gets the last part's sender and time.
				for (i = 0; i < smsextras.length; i++) {
					SmsMessage sms = SmsMessage.createFromPdu((byte[])smsextras[i]);
	
					messageBody = sms.getMessageBody().toString();
					originatingAddress = sms.getOriginatingAddress();
					timestamp = sms.getTimestampMillis();
					long now = System.currentTimeMillis();
					long drift = applyClockDrift(context, now, timestamp);		
					// The returned drift is removed from the message time before formatting.
					timestamp -= drift;
					cal = Calendar.getInstance();
					cal.setTimeInMillis(timestamp);
					netDate = cal.getTime();
					receivedTime = DateFormat.getTimeInstance().format(netDate);
					accumulatedMessages += messageBody;
				}			

				Intent showSms = new Intent("com.torlevex.ucs.ultimatesmsactivity");
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
				// context.
				showSms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        	showSms.putExtra("address", originatingAddress);
	        	showSms.putExtra("sms_callback",originatingAddress);			
	        	showSms.putExtra("messages", accumulatedMessages);
	        	showSms.putExtra("when", receivedTime);
	        	showSms.putExtra("status", true);
	        	
	        	// privacy_on_contact is set only when both privacy prefs are on; with the global
	        	// pref off, both extras are sent as false.
	        	if (PrefsStore.getBoolean("activate_sms_privacy_global_pref", false)) {
	        		showSms.putExtra("privacy_on_text", true);
	        		if (PrefsStore.getBoolean("activate_sms_privacy_name_pref", false)) {
	        			showSms.putExtra("privacy_on_contact", true);
	        		}
	        	} else {
	        		showSms.putExtra("privacy_on_text", false);
	        		showSms.putExtra("privacy_on_contact", false);
	        	}        	
	        	
	        	context.startActivity(showSms);
			}
		}
	}
}
