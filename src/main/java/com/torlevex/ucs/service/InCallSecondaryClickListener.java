/*
 * Maps a plain tap on this view to rejectButton's long-click action rather than its click action.
 */
package com.torlevex.ucs.service;

import android.view.View;

class InCallSecondaryClickListener implements View.OnClickListener {
    final  InCallService service;
    InCallSecondaryClickListener (InCallService instance){
        service = instance;
    }

    @Override
    public void onClick(View view) {
        service.rejectButton.performLongClick();
    }
};
