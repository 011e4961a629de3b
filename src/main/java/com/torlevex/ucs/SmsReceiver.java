/*
 * Receives incoming SMS broadcasts and, unless the "ActivateUCSsms" setting is off, joins the
 * message parts into one text. It then opens the "com.torlevex.ucs.ultimatesmsactivity" screen,
 * passing sender, text, time and privacy flags as extras. Each part's timestamp is corrected by
 * syncClockDrift, which also saves any drift it finds under "ucs_sms_tdrift".
 */
package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SmsReceiver  extends BroadcastReceiver{

  String receivedTime,originatingAddress,messageBody;
  long timestamp;
  String messages = "";
  
  // Rounds the difference between SMS timestamp and local time to whole half hours (1800000 ms) and stores it
  public static long syncClockDrift(Context context, long localtime, long smstimestamp)
  {
    long drift = 0;
    // Integer division truncates toward zero before Math.round sees the value. An SMS 2,700,000 ms
    // ahead gives 1 (drift 1,800,000). One 1,000,000 ms ahead gives 0, so the method returns 0 and
    // writes nothing.
    long drifthrs = Math.round((smstimestamp-localtime)/1800000L);
    if(Math.abs(drifthrs)>0)
    {
      drift = drifthrs * 1800000L;
      
      SharedPreferences sp;
      sp = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor e = sp.edit();
      e.putLong("ucs_sms_tdrift", drift);
      e.commit();
      return drift;
    }
    return  drift;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) 
  {
    Bundle bundle = intent.getExtras();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to true, so handling stays on until the setting is explicitly turned off.
    if(!prefs.getBoolean("ActivateUCSsms", true))
      return;
    if (bundle == null)
      return;

      Object[] pdus = (Object[]) bundle.get("pdus");
      if(pdus==null)
        return;
      // A long SMS arrives as several PDUs. The bodies are appended in order, while the address
      // and time keep the values of the last part.
      for (int n = 0; n < pdus.length ; n++)
      {
        SmsMessage message = SmsMessage.createFromPdu((byte[])pdus[n]);
        messageBody=message.getMessageBody().toString();
        originatingAddress=message.getOriginatingAddress(); // the sender's phone #
        timestamp=message.getTimestampMillis();
        // Subtracting the drift moves the network timestamp onto the device clock. For example, a
        // stamp 5,400,000 ms ahead is shifted back by 5,400,000.
        timestamp=timestamp-syncClockDrift(context, System.currentTimeMillis(), timestamp);
        
        //Time stuff
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        Date dateRepresentation = cal.getTime();
        receivedTime =  DateFormat.getTimeInstance().format(dateRepresentation);
        messages=messages+messageBody;
        

      }
    
    Intent i = new Intent("com.torlevex.ucs.ultimatesmsactivity");
      // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver context,
      // which has no task of its own.
      i.setFlags(
      Intent.FLAG_ACTIVITY_NEW_TASK |
      Intent.FLAG_ACTIVITY_NO_USER_ACTION);

      i.putExtra("address", originatingAddress);
      i.putExtra("sms_callback", originatingAddress);
      i.putExtra("messages", messages);
      i.putExtra("when", receivedTime);
      i.putExtra("status", true);
      // When global privacy is on, privacy_on_contact is added only if the name setting is also
      // on; otherwise that extra is absent rather than false.
      if( prefs.getBoolean("activate_sms_privacy_global_pref", false))
      {
        i.putExtra("privacy_on_text", true);
        if(prefs.getBoolean("activate_sms_privacy_name_pref", false))
          i.putExtra("privacy_on_contact", true);
      }
      else
      {
        i.putExtra("privacy_on_text", false);
        i.putExtra("privacy_on_contact", false);
      }
			context.startActivity(i);	
  }
    
}
