/*
 * Applies the search text as a filter on the phone-contact list on each change and toggles the
 * side index: it is shown with the static sideIndexEnabled flag set to true when the box is empty,
 * and hidden with the flag false otherwise.
 */
package com.torlevex.ucs.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class DisplayContactsWithPhoneSearchWatcher implements TextWatcher {
    final DisplayContactsWithPhoneS activity;

    DisplayContactsWithPhoneSearchWatcher(
            final DisplayContactsWithPhoneS act) {
        activity = act;
    }

    /**
     * The before and after callbacks stay empty; all the work happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.adapter.getFilter().filter(s.toString());
        if (activity.filterInput.getText().toString().equals("")) {
            activity.sideIndex.setVisibility(View.VISIBLE);
            DisplayContactsWithPhoneS.sideIndexEnabled= true;
        } else {
            activity.sideIndex.setVisibility(View.INVISIBLE);
            DisplayContactsWithPhoneS.sideIndexEnabled = false;
        }

    }
}
