/*
 * When a broadcast carries a Bluetooth device whose class is audio/video and fits within
 * headsetClassMask, sets "isHeadsetOn" to true in the default preferences.
 */
package com.torlevex.ucs;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Marks the headset as on when a Bluetooth headset connects
 */
public class BluetoothConnectReceiver extends BroadcastReceiver {

	/**
	 * A device class passes only when (class & mask) == class, meaning it has no bits set outside
	 * this mask.
	 */
	int headsetClassMask = 1084;

	@Override
	public void onReceive(Context context, Intent intent) {

		BluetoothDevice device = intent.getExtras().getParcelable(
				BluetoothDevice.EXTRA_DEVICE);
		if (device != null) {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor e = pref.edit();

			BluetoothClass bluetoothClass = device.getBluetoothClass();
			if (bluetoothClass != null) {
				if (bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO
						&& (bluetoothClass.getDeviceClass() & headsetClassMask) == bluetoothClass.getDeviceClass()) {
					e.putBoolean("isHeadsetOn", true);
					// commit writes synchronously, so the flag is stored before onReceive returns.
					e.commit();
					System.out
							.println("UCS: Bluetooth headset has been connected");
				}
			}
		}

	}

}
