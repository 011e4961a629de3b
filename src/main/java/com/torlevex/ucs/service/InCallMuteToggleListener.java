/*
 * Applies the mute toggle to the microphone through AudioManager and mirrors the state in the
 * static InCallService.microphoneMuted flag.
 */
package com.torlevex.ucs.service;

import android.widget.CompoundButton;

class InCallMuteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final  InCallService service;
    InCallMuteToggleListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            service.audioManager.setMicrophoneMute(true);
            // Because the flag is static, it can be read without a service instance.
            InCallService.microphoneMuted = true;
        } else {
            service.audioManager.setMicrophoneMute(false);
            InCallService.microphoneMuted = false;
        }
    }
};
