/*
 * Posted by BatchUnlinkRunnable to show the "Facebook updated" toast, reaching the context through
 * its owner's fragment.
 */
package com.torlevex.ucs.ui.fragments;

import android.widget.Toast;

import com.torlevex.ucs.R;

class FacebookUpdatedToast implements Runnable {
		
	final BatchUnlinkRunnable owner;
	
	FacebookUpdatedToast(BatchUnlinkRunnable i) {
		owner = i;
	}
	
	@Override
	public void run() {
		Toast.makeText(owner.owner.context, R.string.warning_facebook_updated, Toast.LENGTH_SHORT).show();
	}

}
