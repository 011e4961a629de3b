/*
 * Ignores taps on the unlock control; this class stores the activity reference but does not use
 * it.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateCallPrivacyUnlockNoOpClickListener implements View.OnClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyUnlockNoOpClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    @Override
    public void onClick(View view) {
    }
}
