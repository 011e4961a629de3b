/*
 * Reacts to phone-state broadcasts when the "workaround_activate_screenlock" setting is on. It
 * holds a proximity screen-off wake lock while a call rings or is off-hook and releases it when
 * the state returns to idle. The lock is created once and kept in a static field, so every
 * receiver instance acquires and releases the same lock.
 */
package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.apkmania.apkmania;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StateReceiver  extends BroadcastReceiver{

  private SharedPreferences prefs;
  private static String logTag = "UCS_SREC"; //log tag
  static PowerManager.WakeLock wakeLock = null;
  
  
  private void updateScreenLock(boolean on, Context context){
    if(wakeLock == null){
      try{
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The flag constant is read by reflection. A missing field or any other failure lands in
        // the catch and leaves wakeLock null, so the next call tries to create it again.
        Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
        int proximityScreenOffWakeLock = (Integer) field.get(null);
        boolean available = true;
        // Below API 17, support is checked first: the value returned by apkmania.invokeHook for
        // getSupportedWakeLockFlags on mgr is masked with the proximity flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
          Method method = mgr.getClass().getDeclaredMethod( "getSupportedWakeLockFlags" );
          Integer flags = (Integer) apkmania.invokeHook( method, mgr, new Object[0] );
          available = (flags & proximityScreenOffWakeLock) != 0x0;
        }
        if(available){
          wakeLock = mgr.newWakeLock(proximityScreenOffWakeLock, "TAG");
          // Without reference counting, one release frees the lock however many times it was
          // acquired, and the isHeld checks below also keep acquire from repeating.
          wakeLock.setReferenceCounted(false);
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    if(wakeLock != null){
      if(on){
        if(!wakeLock.isHeld())
          wakeLock.acquire();
      }
      else{
        if( wakeLock.isHeld())
          wakeLock.release();
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) 
  {
    // Precondition: the broadcast carries EXTRA_STATE, since equals is called on the value
    // directly.
    String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    if(prefs.getBoolean("workaround_activate_screenlock", false))
    {
      if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING) || phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))  {
        updateScreenLock(true, context);
      }
      if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
        updateScreenLock(false, context);
      }
    }
  }
    
}
