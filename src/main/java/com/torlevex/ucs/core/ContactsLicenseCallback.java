/*
 * Handles the three outcomes of a license check: it stores whether the app counts as licensed in
 * UcsApplication, then in each case launches the contacts list activity with extra "variant" set
 * to 0 and finishes the handler. The three methods differ only in the flag they store, which is
 * true on a pass and false on an error or a failure.
 */
package com.torlevex.ucs.core;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.m;

/**
 * License check callback that opens the contacts list once the check is done.
 */
class ContactsLicenseCallback implements LicenseCheckerCallback {
    /**
     * Receives the startActivity and finish calls in every outcome.
     */
    final UcsCHandler handler;

    ContactsLicenseCallback(UcsCHandler handler) {
        this.handler = handler;
    }

    // License check passed
    @Override
    public void a() {
        UcsApplication.setLicensed(true);
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The explicit component sends the intent straight to this package and class, without
        // intent resolution.
        i.setComponent(new ComponentName("com.torlevex.ucs", "com.torlevex.ucs.ui.activities.DisplayContactsList"));
        i.putExtra("variant", 0);
        handler.startActivity(i);
        handler.finish();
    }

    // License check could not be run
    @Override
    public void a(m errorCode) {
        UcsApplication.setLicensed(false);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setComponent(new ComponentName("com.torlevex.ucs", "com.torlevex.ucs.ui.activities.DisplayContactsList"));
        i.putExtra("variant", 0);
        handler.startActivity(i);
        handler.finish();
    }

    // License check failed
    @Override
    public void b() {
        UcsApplication.setLicensed(false);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setComponent(new ComponentName("com.torlevex.ucs", "com.torlevex.ucs.ui.activities.DisplayContactsList"));
        i.putExtra("variant", 0);
        handler.startActivity(i);
        handler.finish();
    }
}
