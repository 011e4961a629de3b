package com.torlevex.ucs.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Answers or ends calls through a root shell when the matching preference is on, and otherwise
 * through fallbacks. The headset fields are overwritten by every answer or decline.
 */
public class CallEndHelper {
	Boolean wiredHeadsetConnected = false;
	Boolean wasHeadsetOn = false;
	// Send a key event via a separate thread
	private void sendKeyEventAsync(final Context context, final int keyCode, final boolean retryOnFailure)
	{
		// Send the key code event as a separate thread
		Thread thread = new Thread(new KeyEventRunnable(this, keyCode, retryOnFailure, context));
		thread.start();
	}

  // Simulate pressing hook key to interact with phone calls
	final void sendHeadsetSignal(Context context, boolean retryOnFailure)
	{
		//check wireless earphone/headphones
		wasHeadsetOn = PrefsStore.getBoolean("isHeadsetOn", false);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		//check wired headphones
		wiredHeadsetConnected = am.isWiredHeadsetOn();

		// Check if root key is set,
		boolean useBackup = true;
		// The root path runs only when root_activate_answer is set. If rootAnswerCall throws, the
		// headset and media key broadcasts are used instead.
		if (PrefsStore.getBoolean("root_activate_answer", false)) {
			useBackup = false;
			try {
				rootAnswerCall();
			} catch (Exception ex) {
				useBackup = true;
			}
		}
		//try backup instead
		if (useBackup) {
			sendHeadsetAndMediaKeys(context, retryOnFailure);
		}


	}

  /**
   * Does nothing when context is null.
   */
  private void sendHeadsetAndMediaKeys(Context context, boolean retry) {
		if (context != null) {
	        // force open headset
			if (!ContactUtils.isJellyBean()) {
			    Intent open = new Intent(Intent.ACTION_HEADSET_PLUG);
			    open.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			    open.putExtra("state", 2 );
			    // Headset Name
			    open.putExtra("name", "Headset");
			    context.sendOrderedBroadcast(open, null);
			}

			//media button broadcast intent
			Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			// The intent named Up carries ACTION_DOWN and the one named Down carries ACTION_UP.
			// The press is sent before the release, and that order is kept.
			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			intentUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
			context.sendBroadcast(intentUp, "android.permission.CALL_PRIVILEGED");

			Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			intentDown.putExtra(Intent.EXTRA_KEY_EVENT, keyEventDown);
			context.sendBroadcast(intentDown, "android.permission.CALL_PRIVILEGED");

			// The unplug is sent only when neither the isHeadsetOn preference nor the wired check
			// showed a headset, so a headset that is really present is not reported as removed.
			if (!wasHeadsetOn && !wiredHeadsetConnected && !ContactUtils.isJellyBean()){
			      Intent close = new Intent(Intent.ACTION_HEADSET_PLUG);
			      close.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			      close.putExtra("state", 0 );
			      // Headset Name
			      close.putExtra("name", "Headset");
			      context.sendOrderedBroadcast(close, null);
			}

			if (retry && ContactUtils.isJellyBean()) {
			}

		}
  }

	// Send a key event via direct root shell command
	void rootEndCall() throws IOException{
	    try {
	        // Writes the key command and then exit to an su shell. Any exception is printed and
	        // rethrown, so declineCall can fall back.
	        Process process = Runtime.getRuntime().exec("su");
	        DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());

	        String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_ENDCALL);
	        dataOutputStream.writeBytes(command+"\n");
	        dataOutputStream.writeBytes("exit\n");
	        dataOutputStream.flush();
	        dataOutputStream.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw e;
	    }
	}

	/**
	 * When ContactUtils.isLollipop() is true, the key goes through a background shell thread,
	 * which falls back to sendHeadsetSignal on failure. Otherwise sendHeadsetSignal is called
	 * directly.
	 */
	public void pressHeadsetHook(Context context){
		if(ContactUtils.isLollipop()) {
			sendKeyEventAsync(context, KeyEvent.KEYCODE_HEADSETHOOK, true);
		}
		else {
			sendHeadsetSignal(context, true);
		}
	}
	// Send a key event via direct root shell command
	void rootAnswerCall() throws IOException{
	    try {
	        // Writes the key command and then exit to an su shell. Any exception is printed and
	        // rethrown, so sendHeadsetSignal can fall back.
	        Process process = Runtime.getRuntime().exec("su");
	        DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());

	        String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_CALL);
	        dataOutputStream.writeBytes(command+"\n");
	        dataOutputStream.writeBytes("exit\n");
	        dataOutputStream.flush();
	        dataOutputStream.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw e;
	    }
	}

	public void declineCall(Context context) {
		//check wireless earphone/headphones
		wasHeadsetOn = PrefsStore.getBoolean("isHeadsetOn", false);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		//check wired headphones
		wiredHeadsetConnected = am.isWiredHeadsetOn();

		// Check if root key is set,
		boolean useBackup = true;
		// The root path runs only when root_activate_decline is set. If rootEndCall throws, the
		// reflection path runs instead.
		if (PrefsStore.getBoolean("root_activate_decline", false)) {
			useBackup = false;
			try {
				rootEndCall();
			} catch (Exception ex) {
				useBackup = true;
			}
		}
		//Reflection
		if (useBackup) {

			// Every reflection error is swallowed. The hang-up broadcast below is sent whether or
			// not endCall succeeded.
			try {
				TelephonyManager tm_decline = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Class c_decline = Class.forName(tm_decline.getClass().getName());
				Method m_decline = c_decline.getDeclaredMethod("getITelephony");
				m_decline.setAccessible(true);
				Object telephonyService = m_decline.invoke(tm_decline);

				//Reflection on ITelephony
				Class c_tel = Class.forName(telephonyService.getClass().getName());
				Method m_end = c_tel.getDeclaredMethod("endCall");
				m_end.invoke(telephonyService);
			} catch (Exception e) {
			}

			Intent callIntent = new Intent("com.android.phone.ACTION_HANG_UP_ONGOING_CALL");
			context.sendBroadcast(callIntent);
		}
	}
}
