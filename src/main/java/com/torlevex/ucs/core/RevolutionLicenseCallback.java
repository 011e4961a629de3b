package com.torlevex.ucs.core;

import android.content.Intent;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.m;

/**
 * License check callback that starts the revolution screen once the check is done.
 */
class RevolutionLicenseCallback implements LicenseCheckerCallback {
    Intent intent;
    final UcsTHandler handler;

    RevolutionLicenseCallback(UcsTHandler handler) {
        this.handler = handler;
        // One intent is built up front and reused by all three outcomes, so they always start the
        // same screen.
        this.intent = new Intent("com.torlevex.ucs.revolution");
    }

    // License check passed
    @Override
    public void a() {
        UcsApplication.setLicensed(true);
        handler.startActivity(intent);
        handler.finish();
    }

    // License check could not be run
    @Override
    public void a(m errorCode) {
        // A check that could not run counts as unlicensed; errorCode is ignored and the screen
        // still opens.
        UcsApplication.setLicensed(false);
        handler.startActivity(intent);
        handler.finish();
    }

    // License check failed
    @Override
    public void b() {
        UcsApplication.setLicensed(false);
        handler.startActivity(intent);
        handler.finish();
    }
}
