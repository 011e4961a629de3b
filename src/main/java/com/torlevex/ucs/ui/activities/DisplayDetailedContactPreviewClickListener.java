/*
 * Asks InCallService to show a preview for the contact on the detail screen, sending its last
 * phone number, id and name, then sets the static invertPending flag on DisplayDetailedContact.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;

import com.torlevex.ucs.service.InCallService;

class DisplayDetailedContactPreviewClickListener implements View.OnClickListener {

    final DisplayDetailedContact activity;

    DisplayDetailedContactPreviewClickListener(
            final DisplayDetailedContact act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.appContext, InCallService.class);
        intent.putExtra("show", true);
        intent.putExtra("isPreview", true);
        intent.putExtra("rec_number", activity.lastPhone);
        intent.putExtra("rec_id", activity.contact.id);
        intent.putExtra("rec_name", activity.contact.name);
        activity.appContext.startService(intent);
        // The flag is set right after the start request, without waiting for the service.
        DisplayDetailedContact.invertPending = true;
    }
}
