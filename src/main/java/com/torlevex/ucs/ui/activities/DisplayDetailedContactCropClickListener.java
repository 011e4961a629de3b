/*
 * Opens the cropper for the contact on the detail screen, passing its prefix as cid and
 * isFromDetailedContact set to true, under request code 1.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;

class DisplayDetailedContactCropClickListener implements View.OnClickListener {

    final DisplayDetailedContact activity;

    DisplayDetailedContactCropClickListener(
            final DisplayDetailedContact act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        Intent ucsIntent = new Intent("com.torlevex.ucs.cropper");
        ucsIntent.putExtra("cid", activity.contactPrefix);
        // Mode "3" is sent when the activity's appEnabled flag is set, otherwise "1".
        if (activity.appEnabled) {
            ucsIntent.putExtra("mode", "3");
        } else {
            ucsIntent.putExtra("mode", "1");
        }
        ucsIntent.putExtra("isFromDetailedContact", true);
        activity.startActivityForResult(ucsIntent, 1);
    }
}
