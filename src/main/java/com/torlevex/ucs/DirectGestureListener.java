package com.torlevex.ucs;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Moves the last side-index touch point with a scroll and jumps the list to the section under it
 * while the point stays on the index.
 */
class DirectGestureListener extends GestureDetector.SimpleOnGestureListener {

	final DisplayContactsDirectPic activity;

	DirectGestureListener(DisplayContactsDirectPic act) {
		activity = act;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		DisplayContactsDirectPic.scrollOffsetX -= distanceX;
		DisplayContactsDirectPic.scrollRatio -= distanceY;
		if (DisplayContactsDirectPic.scrollOffsetX >= 0 && DisplayContactsDirectPic.scrollRatio >= 0) {
			activity.scrollToSection();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
