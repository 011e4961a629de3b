package com.torlevex.ucs.ui.fragments;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions for the pager's views.
 */
class ViewUtils {
	/**
	 * Density-independent pixels to whole screen pixels.
	 */
	static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
}
