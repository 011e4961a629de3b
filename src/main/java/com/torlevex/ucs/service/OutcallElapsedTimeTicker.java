/*
 * Self-rescheduling runnable that writes the outgoing call's elapsed time since startTime to
 * timerView as m:ss and reposts itself at the next whole-second mark.
 */
package com.torlevex.ucs.service;

import android.os.SystemClock;

class OutcallElapsedTimeTicker implements Runnable {
    final  OutcallService service;
    OutcallElapsedTimeTicker(OutcallService instance){
        service = instance;
    }
    @Override
    public void run() {
        long start = service.startTime;
        long now = SystemClock.uptimeMillis();
        long millis = now - start;
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        // Seconds under ten get a leading zero, so 125 s shows as "2:05", not "2:5".
        if (seconds < 10) {
            service.timerView.setText("" + minutes + ":0" + seconds);
        } else {
            service.timerView.setText("" + minutes + ":" + seconds);
        }

        service.handler.postAtTime(
                this,
                start + (((minutes * 60) + seconds + 1) * 1000));
    }
}
