package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

import com.torlevex.ucs.core.ContactUtils;

/**
 * Acts only on the positive button, and the action depends on dialogChoice. 0 resets and then
 * applies the default profile, 1 restores, 2 resets, and 3 resets and then applies the saved
 * profile. Each action restarts the slave service, and other dialogChoice values do nothing.
 */
class ProfileSettingsClickListener implements DialogInterface.OnClickListener {

	final ProfileSettings settings;

	ProfileSettingsClickListener(ProfileSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(settings.dialogChoice) {
			case 0:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.resetProfile();
					settings.profileManager.applyDefaultProfile();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
			case 1:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.restoreProfile();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
			case 2:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.resetProfile();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
			case 3:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.resetProfile();
					settings.profileManager.applySavedProfile();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
		}
	}

}
