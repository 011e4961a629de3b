/*
 * Saves a contact's excluded flag in PrefsStore whenever its toggle changes, so the stored value
 * always follows the switch.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.CompoundButton;

import com.torlevex.ucs.core.PrefsStore;

class ExcludedToggleListener implements CompoundButton.OnCheckedChangeListener{
	
	final ContactProfileActivity activity;

	ExcludedToggleListener(ContactProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Update excluded status in the prefstore
			if(isChecked) {
				// The key is the contact id followed by the suffix, e.g. contact 42 gives
				// "42isExcluded"; each branch writes the new checked state.
				PrefsStore.putBoolean(activity.contactId+"isExcluded", true);
			} else {
				PrefsStore.putBoolean(activity.contactId+"isExcluded", false);
			}
			
	}

}
