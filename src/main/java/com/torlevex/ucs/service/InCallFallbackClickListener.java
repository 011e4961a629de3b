/*
 * Forwards a tap on this view to rejectButton as a click, so it behaves exactly as that button
 * does.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallFallbackClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallFallbackClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        service.rejectButton.performClick();
    }
};
