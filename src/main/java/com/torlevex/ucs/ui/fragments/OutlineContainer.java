/*
 * Wraps its children in a FrameLayout and draws a stroked rectangle outline over them, inset 5dp
 * from the edges. The outline colour is taken from JazzyViewPager.sOutlineColor on every draw, and
 * strokeAlpha sets its opacity. As an Animatable, start records a start time and posts a ticker;
 * the ticker and the interpolator are both constructed with this container.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.torlevex.ucs.R;

public class OutlineContainer extends FrameLayout implements Animatable {

	private boolean running = false;

	private Paint outlinePaint;

	/**
	 * Opacity from 0 to 1, scaled to 0–255 when drawing.
	 */
	float strokeAlpha = 1f;
	long startTime;

	final Interpolator interpolator = new PulseInterpolator(this);

	final Runnable ticker = new OutlineTicker(this);

	public OutlineContainer (Context context) {
		super(context);
		initPaint();
	}

	public OutlineContainer (Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaint();
	}

	public OutlineContainer (Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
		initPaint();
	}

	private void initPaint() {
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStrokeWidth(ViewUtils.dpToPx(getResources(), 2));
		outlinePaint.setColor(getResources().getColor(R.color.holo_blue_light));
		outlinePaint.setStyle(Paint.Style.STROKE);
		// A 10dp padding keeps the children inside the 5dp outline inset.
		int padding = ViewUtils.dpToPx(getResources(), 10);
		setPadding(padding, padding, padding, padding);
	}

	public void setStrokeAlpha(float alpha) {
		strokeAlpha = alpha;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int inset = ViewUtils.dpToPx(getResources(), 5);

		// The colour is resynced each draw, so changes to the shared outline colour show on the
		// next redraw.
		if (outlinePaint.getColor() != JazzyViewPager.sOutlineColor)
			outlinePaint.setColor(JazzyViewPager.sOutlineColor);
		// Truncates when cast, e.g. 0.5 gives 127.
		outlinePaint.setAlpha((int) (255f * strokeAlpha));
		// Drawn after super.dispatchDraw, so the outline sits on top of the children.
		canvas.drawRect(new Rect(inset, inset, getMeasuredWidth() - inset, getMeasuredHeight() - inset), outlinePaint);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void start() {
		// The guard keeps repeated start calls from resetting startTime or posting the ticker
		// twice.
		if (!running) {
			running = true;
			startTime = AnimationUtils.currentAnimationTimeMillis();
			post(ticker);
		}
	}

	@Override
	public void stop() {
		// Only clears the flag; the ticker is not removed here.
		if (running) {
			running = false;
		}
	}

}
