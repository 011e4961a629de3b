/*
 * Relays the custom view's action callback straight to acknowledgeCall on the in-call service that
 * owns the screen.
 */
package com.torlevex.ucs.service;

import com.torlevex.ucs.ui.views.ActionListener;

class InCallActionListener implements ActionListener {
    final  InCallService service;
    InCallActionListener (InCallService instance){
        service = instance;
    }

    @Override
    public void onAction (){
        service.acknowledgeCall();
    }
};
