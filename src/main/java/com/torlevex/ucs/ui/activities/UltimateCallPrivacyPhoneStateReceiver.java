/*
 * Closes the call screen when a phone state broadcast reports idle. Before closing, it opens the
 * missed-call screen if rejectedBySensor is unset, that screen is enabled and the call activity is
 * in the foreground.
 */
package com.torlevex.ucs.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torlevex.ucs.core.PrefsStore;

class UltimateCallPrivacyPhoneStateReceiver extends BroadcastReceiver {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyPhoneStateReceiver(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and states, such as ringing or off-hook, are ignored.
        if (intent.getAction().equals("android.intent.action.PHONE_STATE") && intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            this.privacy.relaunchOnStop = false;
            // ActivateUCSmissedcall defaults to true when unset; rejectedBySensor, which the
            // reject long press and unlock tap set, suppresses the missed-call screen.
            if (!this.privacy.rejectedBySensor && PrefsStore.getBoolean("ActivateUCSmissedcall", true) && UltimateCallPrivacy.isForeground) {
                final Intent launchMissedCallIntent = new Intent("com.torlevex.ucs.ultimatemissedcallactivity");
                this.privacy.startActivity(launchMissedCallIntent);
            }
            this.privacy.resetCallState();
            this.privacy.finish();
        }
    }
}
