/*
 * On a tap, sends the SMS reply through replyWithSms, then triggers rejectButton's long-click
 * action.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallSwitchClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallSwitchClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        service.replyWithSms();
        service.rejectButton.performLongClick();
    }
};
