/*
 * Scroll handling for DisplayContactsWithPhoneS: each scroll delta is subtracted from the shared
 * static touch point, and the activity jumps to a section only while both coordinates are
 * non-negative.
 */
package com.torlevex.ucs.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DisplayContactsWithPhoneScrollListener extends GestureDetector.SimpleOnGestureListener {

    final DisplayContactsWithPhoneS activity;

    DisplayContactsWithPhoneScrollListener(
            final DisplayContactsWithPhoneS act) {
        activity = act;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        // Update touch position
        DisplayContactsWithPhoneS.touchStartX -= distanceX;
        DisplayContactsWithPhoneS.touchPosition -= distanceY;

        if (DisplayContactsWithPhoneS.touchStartX >= 0 && DisplayContactsWithPhoneS.touchPosition >= 0) {
            activity.scrollToSection();
        }
        // Returns the superclass result, which SimpleOnGestureListener gives as false, so the
        // scroll is not reported as consumed.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
