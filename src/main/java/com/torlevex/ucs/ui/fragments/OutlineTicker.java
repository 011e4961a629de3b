package com.torlevex.ucs.ui.fragments;

import android.view.animation.AnimationUtils;

/**
 * Advances an OutlineContainer's pulse one frame and posts itself again until the pulse is over.
 */
class OutlineTicker implements Runnable {
	static final long DURATION = 500;
	static final long FRAME = 16;

	final OutlineContainer container;

	OutlineTicker(OutlineContainer container) {
		this.container = container;
	}

	@Override
	public void run() {
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - container.startTime;
		if (elapsed >= DURATION || !container.isRunning()) {
			container.setStrokeAlpha(0f);
			container.stop();
		} else {
			container.setStrokeAlpha(container.interpolator.getInterpolation(elapsed / (float) DURATION));
			container.postDelayed(this, FRAME);
		}
		container.invalidate();
	}
}
