package com.torlevex.ucs.ui.fragments;

import android.view.animation.Interpolator;

/**
 * One pulse of an OutlineContainer's outline: it rises from nothing to full and falls back.
 */
class PulseInterpolator implements Interpolator {
	final OutlineContainer container;

	PulseInterpolator(OutlineContainer container) {
		this.container = container;
	}

	@Override
	public float getInterpolation(float t) {
		return (float) Math.sin(Math.PI * t);
	}
}
