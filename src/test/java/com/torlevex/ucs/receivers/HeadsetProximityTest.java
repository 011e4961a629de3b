/*
 * Tests the app's broadcast receivers by sending Bluetooth connect and disconnect broadcasts and
 * phone-state broadcasts to the application, then running the main looper so every receiver has
 * finished before the next assertion. Results are read in two places: the "isHeadsetOn" flag in
 * the default shared preferences, and the latest wake lock the power manager shadow recorded. The
 * bluetooth helper builds a fake device with a chosen device class, so each step changes only the
 * action and the class.
 */
package com.torlevex.ucs.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;

/** Bluetooth headsets and the proximity workaround, as the phone broadcasts them. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetProximityTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * sendBroadcast only queues delivery on the main looper. Idling the looper runs the receivers
	 * now, so the assertion that follows sees what they wrote.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every fake device has the same address and differs only in its class, so the tests show the
	 * receiver judging a device by its class alone.
	 */
	private void bluetooth(String action, int deviceClass) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
		send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	@Test
	public void aHeadsetSetsAndClearsIsHeadsetOnAndOtherDevicesLeaveIt() {
		bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
		assertTrue(prefs.getBoolean("isHeadsetOn", false));
		// Disconnecting a device that is not a headset must leave the flag set by the headset,
		// even though both broadcasts carry the same address.
		bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.PHONE_UNCATEGORIZED);
		assertTrue(prefs.getBoolean("isHeadsetOn", false));
		// A hands-free device also counts as a headset, so its disconnect clears the flag.
		bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
		assertFalse(prefs.getBoolean("isHeadsetOn", true));
		// Connecting a non-headset must not set the flag again.
		bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.PHONE_UNCATEGORIZED);
		assertFalse(prefs.getBoolean("isHeadsetOn", true));
	}

	@Test
	public void aPhoneOrComputerSharingAMaskBitIsNoHeadset() {
		// A smartphone connecting leaves the flag false. Together with the laptop step below, this
		// shows that phone and computer classes are kept apart from headset classes.
		bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.PHONE_SMART);
		assertFalse(prefs.getBoolean("isHeadsetOn", false));
		bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
		// A laptop disconnecting after headphones have connected leaves the flag set. Headphones
		// therefore count as a headset, and a computer's disconnect is ignored.
		bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.COMPUTER_LAPTOP);
		assertTrue(prefs.getBoolean("isHeadsetOn", false));
	}

	@Test
	public void theProximityWorkaroundHoldsTheScreenOffDuringACallOnlyWhenSet() {
		// The workaround preference is unset at this point, so ringing must not leave a held wake
		// lock. No lock may have been created at all, which is why null is allowed.
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(lock != null && lock.isHeld());
		// commit writes synchronously, so the receiver reads the new value on the very next
		// broadcast.
		prefs.edit().putBoolean("workaround_activate_screenlock", true).commit();
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		// With the preference on, going off-hook must create and hold a wake lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Going back to idle must release it.
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
