/*
 * Copies each touch's coordinates into static fields of DisplayContactsDirectFbS and then asks the
 * activity to scroll to the matching section. Returning false lets the touched view still handle
 * the event.
 */
package com.torlevex.ucs.ui.activities;

import android.view.MotionEvent;
import android.view.View;

class ContactTouchListener implements View.OnTouchListener {
    final DisplayContactsDirectFbS activity;
    ContactTouchListener(DisplayContactsDirectFbS activity){
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DisplayContactsDirectFbS.sideIndexScale = event.getX();
        DisplayContactsDirectFbS.touchY = event.getY();
        activity.scrollToSection();
        return false;
    }
};
