/*
 * Forwards a long press to rejectButton's long-click handling and consumes it by returning true.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallFallbackLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallFallbackLongClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public boolean onLongClick(View view) {
        service.rejectButton.performLongClick();
        return true;
    }
};
