/*
 * Calls launchCallUi when the back key reaches the view, on key-down and key-up alike, and returns
 * false so the event is not consumed.
 */
package com.torlevex.ucs.service;

import android.view.KeyEvent;
import android.view.View;

class OutcallBackKeyListener implements View.OnKeyListener {
    final  OutcallService service;
    OutcallBackKeyListener (OutcallService instance){
        service = instance;
    }
    @Override
    public boolean onKey (View v, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            service.launchCallUi();
        }
        return false;
    }
};
