/*
 * Self-rescheduling runnable that shows the call's elapsed time as m:ss, measured from
 * lastUpdateTime, and reposts itself for the next whole second.
 */
package com.torlevex.ucs.service;

import android.os.SystemClock;

class InCallElapsedTimeTicker implements Runnable {
    final  InCallService service;
    InCallElapsedTimeTicker(InCallService instance){
        service = instance;
    }
    @Override
    public void run()
    {
        long start = service.lastUpdateTime;

        long now = SystemClock.uptimeMillis();
        long millis = now - start;
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        if (seconds < 10) {
            service.callTimerView.setText("" + minutes + ":0" + seconds);
        } else {
            service.callTimerView.setText("" + minutes + ":" + seconds);
        }

        // Example: start 1000 and now 63500 give 62 s and the text "1:02"; the next run is at 1000
        // + 63*1000 = 64000, on a second boundary of start.
        service.handler.postAtTime(
                this,
                start + (((minutes * 60) + seconds + 1) * 1000));
    }
}
