/*
 * Redirects a tap to rejectButton.performClick, running whatever click listener that button holds.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallPrimaryProxyClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallPrimaryProxyClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        service.rejectButton.performClick();
    }
};
