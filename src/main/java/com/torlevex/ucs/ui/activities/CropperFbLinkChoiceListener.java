/*
 * Routes a link dialog's list clicks to the Cropper, where the choice is handled.
 */
package com.torlevex.ucs.ui.activities;

import android.content.DialogInterface;

/**
 * Forwards the chosen item index unchanged to onFbRecordChosen.
 */
class CropperFbLinkChoiceListener implements DialogInterface.OnClickListener {
    final Cropper activity;

    CropperFbLinkChoiceListener(Cropper activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item positions start at 0, apart from the negative DialogInterface button constants.
        activity.onFbRecordChosen(dialog, which);
    }
}
