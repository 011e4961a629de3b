/*
 * Reacts to the license checker that Revolution.checkLicense starts, using the static
 * Revolution.licensed flag to decide whether to call openMainApp: the no-argument a() opens the
 * main app only when unlicensed, while b() and a(m) open it only when licensed.
 */
package com.torlevex.ucs.ui.fragments;

import com.android.vending.licensing.LicenseCheckerCallback;

class LicenseResultCallback implements LicenseCheckerCallback {

	
	private final Revolution activity;
	
	LicenseResultCallback(Revolution activityIn)
	{
		activity = activityIn;
	}
	
	@Override
	public void a() {
		if (!Revolution.licensed) {
			activity.openMainApp();
		}
	}

	@Override
	public void b() {
		if (Revolution.licensed) {
			activity.openMainApp();
		}
	}

	@Override
	public void a(com.android.vending.licensing.m response) {
		if (Revolution.licensed) {
			activity.openMainApp();
		}
	}
}
