/*
 * Posted after the friend list loads; refreshes the fragment's buttons.
 */
package com.torlevex.ucs.ui.fragments;

class ListRefreshRunnable implements Runnable {
	
	final FacebookGraphListener owner;
	
	ListRefreshRunnable(FacebookGraphListener callback) {
		owner = callback;
	}

	@Override
	public void run() {
		owner.owner.updateButtons();
	}

}
