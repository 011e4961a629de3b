/*
 * Acknowledges the call on back-key events reaching the in-call view.
 */
package com.torlevex.ucs.service;

import android.view.KeyEvent;
import android.view.View;

class InCallBackKeyListener implements View.OnKeyListener {
    final  InCallService service;
    InCallBackKeyListener (InCallService instance){
        service = instance;
    }

    @Override
    public boolean onKey( View v, int keyCode, KeyEvent event)
    {
        // Key-down and key-up both arrive here, so one back press can call acknowledgeCall twice;
        // returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            service.acknowledgeCall();
        }
        return false;
    }
};
