/*
 * Redirects a tap to answerButton.performClick, so this view answers exactly as the answer
 * button's click does.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallSecondaryProxyClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallSecondaryProxyClickListener (InCallService instance){
        service = instance;
    }
    @Override
    public void onClick(View view) {
        service.answerButton.performClick();
    }
};
