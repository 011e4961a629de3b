/*
 * On click, loads the Facebook records that match the Cropper's contact and shows the suggestions
 * dialog. If none match, it loads the full list and shows the match dialog instead. Any exception
 * is printed and no dialog opens.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class ListReloadListener implements View.OnClickListener {
    final Cropper activity;
    ListReloadListener(Cropper activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        try{

            activity.fbRecords = activity.loadMatchingFbRecords();
            if(activity.fbRecords.size()==0){
                activity.fbRecords = activity.loadFbList();
                activity.showFbMatchDialog();
            }
            else{
                activity.showFbSuggestionsDialog();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
