/*
 * Saves the threaded-mode pick from a list dialog, then reloads the conversations in the chosen
 * mode.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

import com.torlevex.ucs.core.PrefsStore;

class SBrowserThreadedModeDialogListener implements DialogInterface.OnClickListener {
    final SBrowser browser;

    SBrowserThreadedModeDialogListener(SBrowser sBrowser) {
        this.browser = sBrowser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 stores false and item 1 stores true; any other index keeps the saved value but
        // still dismisses and reloads.
        if (which == 0) {
            PrefsStore.putBoolean("ThreadedMode", false);
        }
        if (which == 1) {
            PrefsStore.putBoolean("ThreadedMode", true);
        }
        dialog.dismiss();
        this.browser.loadConversations();
    }
}
