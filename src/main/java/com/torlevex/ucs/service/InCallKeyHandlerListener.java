/*
 * Restarts the helper service through ContactUtils.startSlaveService when the back key reaches
 * this view, without consuming the event.
 */
package com.torlevex.ucs.service;

import android.view.KeyEvent;
import android.view.View;
import com.torlevex.ucs.core.ContactUtils;

class InCallKeyHandlerListener implements View.OnKeyListener {
    final  InCallService service;
    InCallKeyHandlerListener (InCallService instance){
        service = instance;
    }

    @Override
    public boolean onKey ( View v, int keyCode, KeyEvent event)
    {
        // Runs for both key-down and key-up of the back key.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            ContactUtils.startSlaveService(service.appContext);
        }
        return false;
    }
};
