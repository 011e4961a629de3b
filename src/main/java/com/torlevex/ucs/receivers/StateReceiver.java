/*
 * Holds a proximity screen-off wake lock from ringing or off-hook until idle, only while
 * workaround_activate_screenlock is on.
 */
package com.torlevex.ucs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.torlevex.ucs.core.PrefsStore;

import java.lang.reflect.Method;

public class StateReceiver extends BroadcastReceiver {

	private static String logTag = "UCS_SREC";
	/**
	 * Created once and static, so a lock acquired during one broadcast can be released during a
	 * later one.
	 */
	static PowerManager.WakeLock wakeLock = null;
	
	private void updateScreenLock(boolean state, Context context) {
		int flag_off_wake_lock = 0;
		
		// The flag value is read by reflection. Below JELLY_BEAN_MR1 it is also checked against
		// the supported flags; on newer versions it is assumed supported. If anything throws or
		// the flag is unsupported, wakeLock stays null, nothing is held, and creation is retried
		// on the next call.
		if (wakeLock == null) {
			try {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				flag_off_wake_lock = (Integer) PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").get(null);
				boolean contains = false;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Method m = pm.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
					int supportedFlags = (Integer) m.invoke(pm);
					contains = (supportedFlags & flag_off_wake_lock) != 0x0;
				} else {
					contains = true;
				}
				if (contains) {
					wakeLock = pm.newWakeLock(flag_off_wake_lock, "TAG");
					// Not reference counted, so a single release frees it however often it was
					// acquired; the isHeld checks skip redundant acquire and release calls.
					wakeLock.setReferenceCounted(false);
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
		if (wakeLock != null) {
			//WakeLock condition check
			if (state) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			} else {
		           if (wakeLock.isHeld()) {
				       wakeLock.release();
			       }
			}
		}
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		if (PrefsStore.getBoolean("workaround_activate_screenlock", false)) {
			if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING) || stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				updateScreenLock(true, context); // hold the proximity screen-off lock during the call
			}
			if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				updateScreenLock(false, context); // release the proximity screen-off lock			
			}
		}
	}
}
