/*
 * Redirects a tap to rejectButton.performClick, so this view does whatever that button's click
 * does.
 */
package com.torlevex.ucs.service;

import android.view.View;

class OutcallPrimaryProxyClickListener implements View.OnClickListener {
    final  OutcallService service;
    OutcallPrimaryProxyClickListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        service.rejectButton.performClick();
    }
};
