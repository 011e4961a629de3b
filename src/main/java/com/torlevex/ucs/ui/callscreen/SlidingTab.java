package com.torlevex.ucs.ui.callscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two tabs on a bar, one at each end. A tab dragged across to the far end reaches its target and
 * triggers: 1 for the left tab, 2 for the right one.
 */
public class SlidingTab extends View {
	private static final int NONE = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	/** How far across the bar a tab must be dragged, as a fraction of the free width. */
	private static final float TRIGGER_FRACTION = 0.75f;

	private final Drawable[] icons = new Drawable[3];
	private final Drawable[] targets = new Drawable[3];
	private final Drawable[] bars = new Drawable[3];
	private final Drawable[] tabs = new Drawable[3];
	private TriggerListener listener;
	private int grabbed = NONE;
	private float downX;
	private float offset;

	public SlidingTab(Context context) {
		this(context, null);
	}

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the left tab's icon, target, bar and tab resources. */
	public void setLeftTab(int iconId, int targetId, int barId, int tabId) {
		setTab(LEFT, iconId, targetId, barId, tabId);
	}

	/** Sets the right tab's icon, target, bar and tab resources. */
	public void setRightTab(int iconId, int targetId, int barId, int tabId) {
		setTab(RIGHT, iconId, targetId, barId, tabId);
	}

	private void setTab(int side, int iconId, int targetId, int barId, int tabId) {
		icons[side] = getResources().getDrawable(iconId);
		targets[side] = getResources().getDrawable(targetId);
		bars[side] = getResources().getDrawable(barId);
		tabs[side] = getResources().getDrawable(tabId);
		invalidate();
	}

	/** Replaces the left tab's look by a theme's handle. */
	public void setLeftHandle(Drawable drawable) {
		tabs[LEFT] = drawable;
		icons[LEFT] = null;
		invalidate();
	}

	/** Replaces the right tab's look by a theme's handle. */
	public void setRightHandle(Drawable drawable) {
		tabs[RIGHT] = drawable;
		icons[RIGHT] = null;
		invalidate();
	}

	public void setTriggerListener(TriggerListener listener) {
		this.listener = listener;
	}

	private int tabWidth() {
		return getWidth() / 4;
	}

	/** The left edge of a tab, with the drag applied to the grabbed one. */
	private int tabLeft(int side) {
		int base = side == LEFT ? 0 : getWidth() - tabWidth();
		return base + (side == grabbed ? (int) offset : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (64 * getResources().getDisplayMetrics().density), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		for (int side = LEFT; side <= RIGHT; side++) {
			if (grabbed != NONE && side != grabbed) {
				continue;
			}
			int left = tabLeft(side);
			if (grabbed == side) {
				draw(canvas, bars[side], 0, 0, getWidth(), h);
				int targetLeft = side == LEFT ? getWidth() - tabWidth() : 0;
				draw(canvas, targets[side], targetLeft, 0, targetLeft + tabWidth(), h);
			}
			draw(canvas, tabs[side], left, 0, left + tabWidth(), h);
			int inset = h / 4;
			draw(canvas, icons[side], left + inset, inset, left + tabWidth() - inset, h - inset);
		}
	}

	private static void draw(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
		if (drawable != null) {
			drawable.setBounds(left, top, right, bottom);
			drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (x < tabWidth()) {
					grab(LEFT);
				} else if (x > getWidth() - tabWidth()) {
					grab(RIGHT);
				} else {
					return false;
				}
				downX = x;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (grabbed == NONE) {
					return false;
				}
				float free = getWidth() - tabWidth();
				offset = grabbed == LEFT ? Math.max(0, Math.min(free, x - downX)) : Math.min(0, Math.max(-free, x - downX));
				if (Math.abs(offset) >= free * TRIGGER_FRACTION) {
					int side = grabbed;
					grab(NONE);
					if (listener != null) {
						listener.onTrigger(this, side);
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (grabbed != NONE) {
					grab(NONE);
				}
				return true;
			default:
				return true;
		}
	}

	private void grab(int side) {
		grabbed = side;
		offset = 0;
		if (listener != null) {
			listener.onGrabbed(this, side);
		}
		invalidate();
	}
}
