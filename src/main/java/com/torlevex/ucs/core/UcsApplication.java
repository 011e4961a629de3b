/*
 * Initializes PrefsStore with the application context when the process starts, and holds a
 * process-wide licensed flag.
 */
package com.torlevex.ucs.core;

import android.app.Application;
import android.content.Context;

/**
*  This class handles imp. global variables
*/
public class UcsApplication extends Application {
	private static Context appContext;
    /**
     * Starts false and lives only in memory, so each new process is unlicensed until setLicensed
     * is called.
     */
    private static boolean licensed = false;

    public static void setLicensed(boolean b) {
        licensed = b;
    }

    public static boolean isLicensed() {
        return licensed;
    }

    @Override
  	public void onCreate() {
  		super.onCreate();
  		appContext = getApplicationContext();
  		PrefsStore.getInstance().init(appContext);
  	}
}
