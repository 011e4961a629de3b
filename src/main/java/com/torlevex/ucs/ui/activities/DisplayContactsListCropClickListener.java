/*
 * Handles a tap on a contact while a shared picture is pending: it checks the free-tier layout
 * limit, then opens the cropper for that contact with the shared picture and closes the list.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactRecord;

class DisplayContactsListCropClickListener implements AdapterView.OnItemClickListener {

    final DisplayContactsList activity;

    DisplayContactsListCropClickListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long arg3) {

        // The limit applies once the stored slayout count reaches 6, and a contact whose "<id>l"
        // flag is true bypasses it; e.g. count 6 with the flag false shows the limit dialog, while
        // count 5 goes on.
        int layoutCount =  PrefsStore.getInteger("slayout",0);
        Boolean licensedMode = PrefsStore.getBoolean(((ContactRecord) activity.contacts.get(position)).id + "l",false);
        if (layoutCount >= 6 && !licensedMode){
            activity.showLiteLimitDialog();
        } else {
            // Without a shared picture URI the tap does nothing.
            if (activity.sharedPictureUri != null) {
                // Open the cropper with the shared picture for the chosen contact
                activity.contactId = String.valueOf(((ContactRecord) activity.contacts.get(position)).id);
                Intent i = new Intent("com.torlevex.ucs.cropper");
                i.putExtra("cid", activity.contactId);
                i.putExtra("mode", "5");
                i.putExtra("isForDefaultPic", activity.sharedPictureUri.toString());
                activity.startActivityForResult(i, 1);
                activity.finish();
            }
        }
    }

}
