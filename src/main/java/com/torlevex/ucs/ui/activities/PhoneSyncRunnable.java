/*
 * Runs the photo sync on the thread that calls run, then posts the finish step to the syncer's
 * handler.
 */
package com.torlevex.ucs.ui.activities;

class PhoneSyncRunnable implements Runnable {
    final PhoneSyncer syncer;

    PhoneSyncRunnable(PhoneSyncer phoneSyncer) {
        syncer = phoneSyncer;
    }

    @Override
    public void run() {
        this.syncer.syncPhotos();
        this.syncer.handler.post(new PhoneSyncFinishedRunnable(this));
    }
}
