package com.torlevex.ucs.receivers;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

public class BluetoothConnectReceiver extends BroadcastReceiver {

	int headsetClassMask = 1084;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle extras = intent.getExtras();
	    BluetoothDevice device = (BluetoothDevice) extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);		
	    if (device != null) {
	    	BluetoothClass btClass = device.getBluetoothClass();
	    	if (btClass != null) {
	    		// A device counts as a headset if all bits of its class lie within the mask. Other
	    		// devices leave isHeadsetOn untouched.
	    		int deviceClass = btClass.getDeviceClass();
	    		if (deviceClass != 0 && (deviceClass & ~headsetClassMask) == 0) {
	    			PrefsStore.putBoolean("isHeadsetOn", true);
	    			System.out.println("UCS: Bluetooth headset has been connected");
	    		}
	    	}
	    }
	}	
	
}
