/*
 * Switches the speakerphone on or off through AudioManager to match the toggle and records the
 * state in the static InCallService.speakerphoneOn field.
 */
package com.torlevex.ucs.service;

import android.widget.CompoundButton;

class InCallSpeakerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final  InCallService service;
    InCallSpeakerToggleListener (InCallService instance){
        service = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            service.audioManager.setSpeakerphoneOn(true);
            // The field is static, so its value is shared across service instances.
            InCallService.speakerphoneOn = true;
        } else {
            service.audioManager.setSpeakerphoneOn(false);
            InCallService.speakerphoneOn = false;
        }
    }
};
