/*
 * Moves the shared static touch point of DisplayContactsList by each scroll delta and triggers a
 * section jump while the point stays non-negative.
 */
package com.torlevex.ucs.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DisplayContactsListScrollListener extends GestureDetector.SimpleOnGestureListener {

    final DisplayContactsList activity;

    DisplayContactsListScrollListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        // Update touch position
        DisplayContactsList.touchStartX -= distanceX;
        DisplayContactsList.touchPosition -= distanceY;

        // Negative values, e.g. a y of 5 after a 12-pixel scroll giving -7, skip the jump but stay
        // stored for the next scroll steps.
        if (DisplayContactsList.touchStartX >= 0 && DisplayContactsList.touchPosition >= 0) {
            activity.scrollToSection();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
