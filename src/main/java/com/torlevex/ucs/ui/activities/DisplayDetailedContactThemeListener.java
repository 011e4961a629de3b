/*
 * Reacts to the theme checkbox: it records the new state and the button on the activity, updates
 * the layout counter and starts the slave service, then either opens the theme dialog or, when
 * unchecked, resets the label and stores isThemed as false.
 */
package com.torlevex.ucs.ui.activities;

import android.widget.CompoundButton;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;

class DisplayDetailedContactThemeListener implements CompoundButton.OnCheckedChangeListener {

    final DisplayDetailedContact activity;

    DisplayDetailedContactThemeListener(
            final DisplayDetailedContact act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		/* <Checkbox> Options for Themes */
        activity.themeChanged = isChecked;
        activity.themeToggle = button;
        ContactUtils.updateLayoutCounter(activity.contactPrefix);
        ContactUtils.startSlaveService(activity.appContext);
        if (isChecked) {
            // Checking writes no isThemed value here; only the unchecked branch stores it.
            activity.showThemeDialog();
        } else {
            button.setText(R.string.contact_theme_checkbox_off);
            PrefsStore.putBoolean(activity.contactPrefix
					+ "isThemed", false);
        }
    }
}
