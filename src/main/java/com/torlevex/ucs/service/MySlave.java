/*
 * IntentService that can be started with any intent; the intent's contents are ignored, and each
 * delivery runs the stop-and-start cycle below.
 */
package com.torlevex.ucs.service;

import android.app.IntentService;
import android.content.Intent;

public class MySlave extends IntentService {

    public MySlave() {
        super("MySlave");
    }

    // Restarts both call screen services.
    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService's worker thread.
        Intent intent1=new Intent(this, OutcallService.class);
        Intent intent2=new Intent(this,InCallService.class);
        stopService(intent1);
        stopService(intent2);
        startService(intent1);
        startService(intent2);
    }
}
