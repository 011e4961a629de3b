package com.torlevex.ucs.ui.callscreen;

import android.view.View;

/**
 * Told when a dimple of a {@link RotarySelector} is grabbed or let go, and when a side is selected.
 */
public interface DialTriggerListener {
	/** The grabbed dimple changed: 0 none, 1 left, 2 right. */
	void onGrabStateChanged(View v, int grabbedState);

	/** The dial was turned far enough to select a side: 1 left, 2 right. */
	void onSideSelected(View v, int whichHandle);
}
