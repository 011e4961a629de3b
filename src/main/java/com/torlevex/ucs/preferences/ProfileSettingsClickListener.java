package com.torlevex.ucs.preferences;

import android.content.DialogInterface;

import com.torlevex.ucs.core.ContactUtils;

/**
 * Acts only on the positive button, and the action depends on dialogChoice. 0 (FullHD) resets and
 * then applies the default preset, 1 (SmartInfo) applies the caller-ID defaults, 2 (Default)
 * resets, and 3 (HUD) resets and then applies the swipe defaults. Each action restarts the slave
 * service, and other dialogChoice values do nothing.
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
					settings.profileManager.applyFullDefaults();
					settings.profileManager.applyDefaultPreset();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
			case 1:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.applyCallerIdDefaults();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
			case 2:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.applyFullDefaults();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
			case 3:
				if (which == DialogInterface.BUTTON1) {
					settings.profileManager.applyFullDefaults();
					settings.profileManager.applySwipeDefaults();
					ContactUtils.startSlaveService(settings.context);
				}
				break;
		}
	}

}
