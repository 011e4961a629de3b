package com.torlevex.ucs.ui.activities;

import android.view.MotionEvent;
import android.view.View;

class DisplayContactsWithPhoneTouchListener implements View.OnTouchListener {
    final DisplayContactsWithPhoneS activity;

    DisplayContactsWithPhoneTouchListener(
            final DisplayContactsWithPhoneS act) {
        activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Runs on every touch event, including moves. It stores the point in static fields before
        // scrollToSection is called.
        DisplayContactsWithPhoneS.touchStartX = event.getX();
        DisplayContactsWithPhoneS.touchPosition = event.getY();

        activity.scrollToSection();

        return false;
        // Return false in order for the activity to handle fling or other events
    }

}
