/*
 * When a broadcast carries a Bluetooth device that passes the same audio/video and mask test used
 * on connect, stores "isHeadsetOn" as false. On SDK 15 and below, it also sends an ordered
 * ACTION_HEADSET_PLUG broadcast with state 0.
 */
package com.torlevex.ucs;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Marks the headset as off when a Bluetooth headset disconnects
 */
public class BluetoothDisconnectReceiver extends BroadcastReceiver {

	int headsetClassMask = 1084;

	@Override
	public void onReceive(Context context, Intent intent) {

		BluetoothDevice device = intent.getExtras().getParcelable(
				BluetoothDevice.EXTRA_DEVICE);
		if (device != null) {

			BluetoothClass bluetoothClass = device.getBluetoothClass();
			if (bluetoothClass != null) {
				// This is the same test used on connect: the class must be audio/video and have no
				// bits outside headsetClassMask.
				if (bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO
						&& (bluetoothClass.getDeviceClass() & headsetClassMask) == bluetoothClass.getDeviceClass()) {

					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor e = pref.edit();

					e.putBoolean("isHeadsetOn", false);
					e.commit();
					System.out
							.println("UCS: Bluetooth headset has been disconnected");

					int sdk = Build.VERSION.SDK_INT;
					Boolean jb = false;
					// For example, SDK 15 leaves jb false and the plug broadcast is sent, while
					// SDK 16 sets jb true and it is skipped.
					if (sdk > 15) {
						jb = true;
					}

					if (jb == false) {
						Intent headSetUnPluggedintent = new Intent(
								Intent.ACTION_HEADSET_PLUG);
						// With this flag, only receivers registered at runtime get the broadcast.
						// Receivers declared in the manifest do not.
						headSetUnPluggedintent
								.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						headSetUnPluggedintent.putExtra("state", 0);
						headSetUnPluggedintent.putExtra("name", "Headset");
						context.sendOrderedBroadcast(headSetUnPluggedintent,
								null);
					}

				}
			}
		}
	}

}
