/*
 * Turns the speakerphone on or off through AudioManager to follow the toggle and records the state
 * in the static OutcallService.speakerOnByTilt field.
 */
package com.torlevex.ucs.service;

import android.widget.CompoundButton;

class OutcallSpeakerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final  OutcallService service;
    OutcallSpeakerToggleListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            service.audioManager.setSpeakerphoneOn(true);
            // The field is static, so its value is shared across service instances.
            OutcallService.speakerOnByTilt = true;
        } else {
            service.audioManager.setSpeakerphoneOn(false);
            OutcallService.speakerOnByTilt = false;
        }
    }
};
