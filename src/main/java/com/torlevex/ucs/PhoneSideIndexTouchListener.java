package com.torlevex.ucs;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the side index keeps the touch point and jumps the list to the section under it.
 * Returns false so the activity still sees flings.
 */
class PhoneSideIndexTouchListener implements View.OnTouchListener {

	final DisplayContactsWithPhone activity;

	PhoneSideIndexTouchListener(DisplayContactsWithPhone act) {
		activity = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DisplayContactsWithPhone.scrollOffsetX = event.getX();
		DisplayContactsWithPhone.scrollRatio = event.getY();
		activity.scrollToSection();
		return false;
	}
}
