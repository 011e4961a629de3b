/*
 * Passes a long press to rejectButton's long-click action and consumes it.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallSecondaryLongClickListener implements View.OnLongClickListener {
    final  InCallService service;
    InCallSecondaryLongClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public boolean onLongClick(View view) {
        service.rejectButton.performLongClick();

        return true;
    }
};
