package com.torlevex.ucs;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Moves the last side-index touch point with a scroll and jumps the list to the section under it
 * while the point stays on the index.
 */
class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

	final DisplayContactsDirectFb activity;

	SideIndexGestureListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		DisplayContactsDirectFb.scrollPosition -= distanceY;
		if (DisplayContactsDirectFb.scrollPosition >= 0) {
			activity.scrollToSection();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
