package com.torlevex.ucs.ui.activities;

import android.view.MotionEvent;
import android.view.View;

class DisplayContactsListTouchListener implements View.OnTouchListener {

    final DisplayContactsList activity;

    DisplayContactsListTouchListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Runs on every touch event, including moves. It stores the point in static fields before
        // scrollToSection is called.
        DisplayContactsList.touchStartX = event.getX();
        DisplayContactsList.touchPosition = event.getY();

        activity.scrollToSection();

        return false;
        // Return false in order for the activity to handle fling or other events
    }

}
