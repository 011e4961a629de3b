/*
 * Persists the "isExcluded" setting for the current contact whenever the exclude checkbox flips,
 * relabelling the checkbox with its on or off text.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.CompoundButton;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;

class DisplayDetailedContactExcludeListener implements CompoundButton.OnCheckedChangeListener {

    final DisplayDetailedContact activity;

    DisplayDetailedContactExcludeListener(
            final DisplayDetailedContact act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The layout counter is updated on every change, before the flag is stored under
        // contactPrefix + "isExcluded".
        ContactUtils.updateLayoutCounter(activity.contactPrefix);
        if (isChecked) {
            compoundButton.setText(R.string.contact_exclude_checkbox_on);
            PrefsStore.putBoolean(activity.contactPrefix
					+ "isExcluded", true);
        } else {
            compoundButton.setText(R.string.contact_exclude_checkbox_off);
            PrefsStore.putBoolean(activity.contactPrefix
					+ "isExcluded", false);
        }
    }
}
