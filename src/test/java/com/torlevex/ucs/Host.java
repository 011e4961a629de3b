package com.torlevex.ucs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the phone around the app for the start runner and the tests: the phone's own data
 * providers, and the signing certificate that every installed app carries.
 */
public final class Host {
	private Host() {
	}

	/** Registers the phone's providers, puts the phone on a network and signs the app. */
	public static void prepare() {
		Phone.install();
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setNetworkOperator("24001");
		sign();
	}

	/**
	 * Gives the app a signing certificate, as a phone does for an installed app. It is this
	 * build's own certificate, never the one the app's signing checks expect.
	 */
	public static void sign() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] {new Signature("UCS local build certificate".getBytes(StandardCharsets.US_ASCII))};
	}
}
