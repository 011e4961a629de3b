/*
 * Runs after the photo sync finishes, posted to the syncer's handler, and tells the user with a
 * long toast before closing the progress display.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.Toast;

import com.torlevex.ucs.R;

class PhoneSyncFinishedRunnable implements Runnable {
        /**
         * The task that posted this; its syncer supplies the context and the progress display.
         */
        final PhoneSyncRunnable syncTask;

        PhoneSyncFinishedRunnable(PhoneSyncRunnable phoneSyncRunnable) {
            this.syncTask = phoneSyncRunnable;
        }

        @Override
        public void run() {
            // The toast is shown before the progress indicator is dismissed.
            Toast.makeText(this.syncTask.syncer.context, R.string.dialog_phonesync_finished, Toast.LENGTH_LONG).show();
            this.syncTask.syncer.dismissProgress();
        }
    }
