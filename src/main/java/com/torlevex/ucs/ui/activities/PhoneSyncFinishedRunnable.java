package com.torlevex.ucs.ui.activities;

import android.widget.Toast;

import com.torlevex.ucs.R;

class PhoneSyncFinishedRunnable implements Runnable {
        final PhoneSyncRunnable syncTask;

        PhoneSyncFinishedRunnable(PhoneSyncRunnable phoneSyncRunnable) {
            this.syncTask = phoneSyncRunnable;
        }

        @Override
        public void run() {
            // Duration 1 is Toast.LENGTH_LONG; the toast is shown before the progress indicator is
            // dismissed.
            Toast.makeText(this.syncTask.syncer.context, R.string.dialog_phonesync_finished, 1).show();
            this.syncTask.syncer.dismissProgress();
        }
    }
