/*
 * Does nothing on a long press except return true, which tells the view the press was handled, so
 * no click follows.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class UltimateCallPrivacyRejectNoOpLongClickListener implements View.OnLongClickListener {
    final UltimateCallPrivacy privacy;

    UltimateCallPrivacyRejectNoOpLongClickListener(UltimateCallPrivacy ultimateCallPrivacy) {
        this.privacy = ultimateCallPrivacy;
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
