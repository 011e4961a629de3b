/*
 * Handles a Bluetooth disconnect broadcast. When the device's class passes the same headset mask
 * test as the connect receiver, it clears the isHeadsetOn preference. On older API levels it also
 * broadcasts a headset-unplugged notice.
 */
package com.torlevex.ucs.receivers;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

public class BluetoothDisconnectReceiver extends BroadcastReceiver {

	int headsetClassMask = 1084;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle extras = intent.getExtras();
	    BluetoothDevice device = (BluetoothDevice) extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);		
	    if (device != null) {
	    	BluetoothClass btClass = device.getBluetoothClass();
	    	if (btClass != null) {
	    		int deviceClass = btClass.getDeviceClass();
	    		// Only a nonzero class whose set bits all fall inside headsetClassMask counts as a
	    		// headset; any other device changes nothing.
	    		if (deviceClass != 0 && (deviceClass & ~headsetClassMask) == 0) {
	    			PrefsStore.putBoolean("isHeadsetOn", false);
	    			System.out.println("UCS: Bluetooth headset has been disconnected");
	    			Boolean secondary = false;
	    			// secondary is true on every API level above ICE_CREAM_SANDWICH_MR1, so the
	    			// unplug broadcast below goes out only on 15 and lower.
	    			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	    				secondary = true;
	    			}
		    		if (!secondary) { // tell the system the headset has been unplugged
		    			Intent unplugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
		    			// The state extra 0 reports the headset as unplugged, and
		    			// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at
		    			// runtime.
		    			unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		    			unplugIntent.putExtra("state", 0);
		    			unplugIntent.putExtra("name", "Headset");
		    			context.sendOrderedBroadcast(unplugIntent, null);
		    		}
	    		} 
	    	}
	    }
	}	
	
}
