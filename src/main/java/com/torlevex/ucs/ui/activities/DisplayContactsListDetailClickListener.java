/*
 * Opens the detailed-contact screen for a tapped contact, subject to the slayout limit, passing
 * its id and key and a mode taken from the activity's licensed flag.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactRecord;

class DisplayContactsListDetailClickListener implements AdapterView.OnItemClickListener {

    final DisplayContactsList activity;

    DisplayContactsListDetailClickListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // At a count of 6 or more only contacts flagged "<id>l" get through; all others see the
        // limit dialog.
        int layoutCount =  PrefsStore.getInteger("slayout",0);
        Boolean licensedMode = PrefsStore.getBoolean(((ContactRecord) activity.contacts.get(position)).id + "l", false);
        if (layoutCount >= 6 && !licensedMode) {
            activity.showLiteLimitDialog();
        } else {
            Intent ucsIntent = new Intent("com.torlevex.ucs.displaydetailedcontact");
            ucsIntent.putExtra("testecid", ((ContactRecord) activity.contacts.get(position)).id);
            ucsIntent.putExtra("testename", ((ContactRecord) activity.contacts.get(position)).key);
            // Mode "3" is sent when the activity is licensed and "1" otherwise; request code 10000
            // identifies the returning result.
            if (activity.licensed) {
                ucsIntent.putExtra("mode","3");
            } else {
                ucsIntent.putExtra("mode","1");
            }
            activity.startActivityForResult(ucsIntent, 10000);
        }
    }
}
