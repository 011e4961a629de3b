/*
 * Redirects a long press to answerButton.performLongClick and returns true, so the view fires no
 * click afterwards.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallSecondaryProxyLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallSecondaryProxyLongClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public boolean onLongClick(View view) {
        service.answerButton.performLongClick();
        return true;
    }
};
