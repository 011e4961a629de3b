/*
 * Handles taps on the contact list in two modes chosen by the static batchUnlink flag: normally it
 * starts linking the contact to a Facebook record, while in batch mode it clears that contact's
 * Facebook link settings and drops it from the list.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactRecord;

import java.io.File;

class DisplayContactsListItemClickListener implements AdapterView.OnItemClickListener {

    final DisplayContactsList activity;

    DisplayContactsListItemClickListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
        if (!DisplayContactsList.batchUnlink){
            int layoutCount =  PrefsStore.getInteger("slayout",0);
            Boolean licensedMode = PrefsStore.getBoolean(((ContactRecord) activity.contacts.get(position)).id + "l", false);
            // With 6 or more stored layouts, only contacts flagged "<id>l" may continue.
            if (layoutCount >= 6 && !licensedMode) {
                activity.showLiteLimitDialog();
            } else {
                activity.contactId= new String(((ContactRecord) activity.contacts.get(position)).id+"");
                // Suggestions are tried first; only when none come back is the full record list
                // loaded for the plain link dialog.
                activity.fbRecords = activity.loadFbSuggestions();
                if(activity.fbRecords.size()==0){
                    activity.fbRecords = activity.loadFbRecords();
                    activity.showLinkDialog();
                }else{
                    activity.showSuggestionsDialog();
                }
            }
        } else {
            activity.contactId= new String(((ContactRecord) activity.contacts.get(position)).id+"");
            PrefsStore.putBoolean(activity.contactId+"isFB",false);
            PrefsStore.remove(activity.contactId+"_fbid");
            PrefsStore.putString(activity.contactId+"FBurl","reset");
            // isHD then follows whether the contact's own picture file _CID_<id>.jpg is still in
            // the app's files directory.
            File picfile = new File(activity.getApplicationContext().getFilesDir().toString()+"/_CID_"+activity.contactId+".jpg");
            if(picfile.exists()){
                PrefsStore.putBoolean(activity.contactId+"isHD", true);
            } else {
                PrefsStore.putBoolean(activity.contactId + "isHD", false);
            }
            // The row is removed from contacts and the adapter notified so the list redraws
            // without it; later rows each move up one position.
            activity.contacts.remove(position);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
