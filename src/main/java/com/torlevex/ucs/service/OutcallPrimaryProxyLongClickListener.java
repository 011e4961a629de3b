/*
 * Redirects a long press to rejectButton.performLongClick and returns true, so no click follows.
 */
package com.torlevex.ucs.service;

import android.view.View;

class OutcallPrimaryProxyLongClickListener implements View.OnLongClickListener {
    final  OutcallService service;
    OutcallPrimaryProxyLongClickListener (OutcallService instance){
        service = instance;
    }
    @Override
    public boolean onLongClick(View view) {
        service.rejectButton.performLongClick();
        return true;
    }
};
