/*
 * Opens the cropper for a tapped contact in DisplayContactsWithPhoneS, passing the contact id as
 * text, mode "3" and a square crop, with request code 10001 to tell the result apart.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.data.ContactRecord;

class DisplayContactsWithPhoneItemClickListener implements AdapterView.OnItemClickListener {

    final DisplayContactsWithPhoneS activity;

    DisplayContactsWithPhoneItemClickListener(
            final DisplayContactsWithPhoneS act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent ucsIntent = new Intent("com.torlevex.ucs.cropper");
        ucsIntent.putExtra("cid", String.valueOf(((ContactRecord) activity.contacts.get(position)).id));
        ucsIntent.putExtra("mode", "3");
        ucsIntent.putExtra("cropmode", "square");
        activity.startActivityForResult(ucsIntent, 10001);
    }
}
