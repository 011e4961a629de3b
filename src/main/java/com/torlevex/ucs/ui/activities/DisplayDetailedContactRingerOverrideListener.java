/*
 * Stores the ucs_videoid_override_ringer setting for this contact, keyed as contactPrefix plus
 * that name, whenever the checkbox changes, and swaps the checkbox text to the on or off label.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.CompoundButton;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;

class DisplayDetailedContactRingerOverrideListener implements CompoundButton.OnCheckedChangeListener {

    final DisplayDetailedContact activity;

    DisplayDetailedContactRingerOverrideListener(
            final DisplayDetailedContact act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The layout counter is updated first for both states, so unchecking also counts as a
        // change.
        ContactUtils.updateLayoutCounter(activity.contactPrefix);
        if (isChecked) {
            compoundButton.setText(R.string.ucs_videoid_override_ringer_on);
            PrefsStore.putBoolean(activity.contactPrefix
					+ "ucs_videoid_override_ringer", true);
        } else {
            compoundButton.setText(R.string.ucs_videoid_override_ringer_off);
            PrefsStore.putBoolean(activity.contactPrefix
					+ "ucs_videoid_override_ringer", false);
        }
    }
}
