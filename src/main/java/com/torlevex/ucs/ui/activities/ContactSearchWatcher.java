/*
 * Runs the contact adapter's filter on every text change. The side index is shown only while the
 * search field is empty, and the static sideIndexEnabled flag is set to match.
 */
package com.torlevex.ucs.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ContactSearchWatcher implements TextWatcher {
    final DisplayContactsDirectFbS activity;
    ContactSearchWatcher(DisplayContactsDirectFbS activity){
        this.activity = activity;
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        activity.contactAdapter.getFilter().filter(s.toString());
        // Clearing the field, e.g. deleting its last character, brings the index back and enables
        // it again. Any other text hides it and turns the flag off.
        if(activity.filterField.getText().toString().equals("")){
            activity.sideIndex.setVisibility(View.VISIBLE);
            DisplayContactsDirectFbS.sideIndexEnabled = true;
        }
        else{
            activity.sideIndex.setVisibility(View.INVISIBLE);
            DisplayContactsDirectFbS.sideIndexEnabled = false;
        }
    }
}
