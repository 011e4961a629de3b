package com.torlevex.ucs.ui.fragments;

/**
 * Calls updateButtons on the fragment held by the ContactsListHost it was given.
 */
class RefreshRunnable implements Runnable {
	
	final ContactsListHost owner;
	
	RefreshRunnable(ContactsListHost fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		owner.fragment.updateButtons();
	}

}
