/*
 * Sends one key press by writing an input keyevent command to a shell process, and on failure can
 * hand over to the owning helper.
 */
package com.torlevex.ucs.core;

import android.content.Context;

import java.io.DataOutputStream;

class KeyEventRunnable implements Runnable{
	final CallEndHelper owner;
	final int keyCode;
	final boolean retryOnFailure;
	final Context context;

	KeyEventRunnable(CallEndHelper owner, int keyCode, boolean retryOnFailure, Context context) {
		this.owner = owner;
		this.keyCode = keyCode;
		this.retryOnFailure = retryOnFailure;
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			String keyCommand = "input keyevent " + Integer.toString(keyCode);
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec("sh");
			try {
				DataOutputStream os = new DataOutputStream(proc.getOutputStream());
				os.writeBytes(keyCommand + "\n");
				os.flush();
				os.close();
				// Waits for the shell to exit before the finally block destroys the process.
				proc.waitFor();
			} finally {
				proc.destroy();
			}
		} catch (Exception e) {
			// Other exceptions are swallowed; the owner is called, with false, only when
			// retryOnFailure is set.
			if (retryOnFailure) {
				owner.sendHeadsetSignal(context, false);
			}
		}
	}
}
