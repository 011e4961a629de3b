/*
 * On a long press, sends the SMS reply first and then runs rejectButton's long-click action,
 * consuming the gesture.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallSwitchLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallSwitchLongClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public boolean onLongClick(View view) {
        service.replyWithSms();
        service.rejectButton.performLongClick();
        return true;
    }
};
