/*
 * Handles a tap on a contact row. It stores that contact's id as a string on the activity and
 * looks for Facebook records that match it. If any match, it opens the suggestions dialog; if none
 * do, it loads the full record list and opens the link dialog instead.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.data.ContactRecord;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final DisplayContactsDirectFbS activity;
    ContactItemClickListener(DisplayContactsDirectFbS activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The row position indexes activity.contacts directly, so that list must be in the same
        // order as the rows shown.
        activity.contactId = new String(""+((ContactRecord)activity.contacts.get(position)).id);

        activity.fbRecords = activity.findMatchingFbRecords();

        if(activity.fbRecords.size() == 0){
        /**Scenario where no matches were found
          */
            activity.fbRecords = activity.loadFbRecords();
            activity.showFacebookLinkDialog();
        }
        else{
            activity.showFacebookSuggestionsDialog();
        }
    }
}
