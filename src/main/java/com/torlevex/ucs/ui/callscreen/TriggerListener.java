package com.torlevex.ucs.ui.callscreen;

import android.view.View;

/**
 * Told when a tab of a {@link SlidingTab} is grabbed or let go, and when it is dragged home.
 */
public interface TriggerListener {
	/** The tab {@code whichHandle} (1 left, 2 right) reached its target. */
	void onTrigger(View v, int whichHandle);

	/** The grabbed tab changed: 0 none, 1 left, 2 right. */
	void onGrabbed(View v, int handle);
}
