/*
 * Handles a tap by ignoring it entirely; this class keeps the activity reference but does not read
 * it.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateCallPrivacyRejectNoOpClickListener implements View.OnClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyRejectNoOpClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    @Override
    public void onClick(View view) {
    }
}
