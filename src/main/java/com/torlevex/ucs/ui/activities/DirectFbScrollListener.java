/*
 * Turns scroll gestures into updates of the shared static touch coordinates on
 * DisplayContactsDirectFbS and asks the activity to jump to the matching section.
 */
package com.torlevex.ucs.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DirectFbScrollListener extends GestureDetector.SimpleOnGestureListener {

    final DisplayContactsDirectFbS activity;

    DirectFbScrollListener(
            final DisplayContactsDirectFbS act) {
        activity = act;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Subtracting the deltas makes the stored point follow the finger, e.g. a y of 40 with
        // distanceY 10 becomes 30.
        DisplayContactsDirectFbS.sideIndexScale -= distanceX;
        DisplayContactsDirectFbS.touchY -= distanceY;

        if (DisplayContactsDirectFbS.sideIndexScale >= 0 && DisplayContactsDirectFbS.touchY >= 0) {
            activity.scrollToSection();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
