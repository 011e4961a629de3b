/*
 * Mutes or unmutes the microphone through AudioManager to follow the toggle and keeps the result
 * in the static OutcallService.micMutedByApp flag.
 */
package com.torlevex.ucs.service;

import android.widget.CompoundButton;

class OutcallMuteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final  OutcallService service;
    OutcallMuteToggleListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            service.audioManager.setMicrophoneMute(true);
            // The flag is static, so it is shared across service instances.
            OutcallService.micMutedByApp = true;
        } else {
            service.audioManager.setMicrophoneMute(false);
            OutcallService.micMutedByApp = false;
        }
    }
};
