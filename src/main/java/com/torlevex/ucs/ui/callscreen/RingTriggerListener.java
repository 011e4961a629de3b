package com.torlevex.ucs.ui.callscreen;

import android.view.View;

/**
 * Told when the handle of a {@link RingPicker} reaches a target, and when it is grabbed or let go.
 */
public interface RingTriggerListener {
	/** The handle reached target {@code whichHandle}: 0 left, 1 down, 2 right, 3 up. */
	void onRingTrigger(View v, int whichHandle);

	/** The handle was grabbed (1) or let go (0). */
	void onRingRelease(View v, int whichHandle);
}
