/*
 * Forwards the custom view's action callback to launchCallUi on the outgoing-call service.
 */
package com.torlevex.ucs.service;

import com.torlevex.ucs.ui.views.ActionListener;

class OutcallActionListener implements ActionListener {
    final  OutcallService service;
    OutcallActionListener (OutcallService instance){
        service = instance;
    }

    @Override
    public void onAction() {
        service.launchCallUi();
    }
};
