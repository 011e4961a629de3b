/*
 * Starts the MySlave service from an activity that shows a layout and then finishes at once,
 * leaving no screen behind.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torlevex.ucs.service.MySlave;

public class DeferredStop extends Activity {
	
	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sbc_layout);
		startService(new Intent(this, MySlave.class));
		finish();
	}

}
