/*
 * Draws the ring, the set targets and the handle, and tracks one drag that must start on the
 * handle. Moves update handleX and handleY. When the handle comes within half a slot of a set
 * target's centre, the grab ends, an optional vibration fires and the listener gets that index.
 * setGrabbed is the only code that changes grabbed; it also recentres the handle and reports grab
 * (1) or release (0).
 */
package com.torlevex.ucs.ui.callscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torlevex.ucs.R;

/**
 * A handle in the centre of a ring, dragged to one of four targets: 0 left, 1 down, 2 right,
 * 3 up. A slot without a target drawable is hidden and can't be reached. The outer ring and the
 * handle have their own art until a theme sets its own.
 */
public class RingPicker extends View {
	/**
	 * Unit offsets per index; y grows downward, so DY 1 is below centre.
	 */
	private static final int[] DX = {-1, 0, 1, 0};
	private static final int[] DY = {0, 1, 0, -1};

	private final Drawable[] targets = new Drawable[4];
	private final Drawable[] chevrons = new Drawable[4];
	private Drawable outerRing;
	private Drawable handle;
	private RingTriggerListener listener;
	private boolean hapticEnabled;
	private boolean grabbed;
	private float handleX;
	private float handleY;

	public RingPicker(Context context) {
		this(context, null);
	}

	public RingPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		outerRing = context.getResources().getDrawable(R.drawable.ring_outer_ring);
		handle = context.getResources().getDrawable(R.drawable.ring_handle);
	}

	public void setRingTriggerListener(RingTriggerListener listener) {
		this.listener = listener;
	}

	public void setHapticEnabled(boolean enabled) {
		hapticEnabled = enabled;
	}

	/** Sets the arrow drawn from the handle towards target {@code index}. */
	public void setChevron(int index, Drawable drawable) {
		chevrons[index] = drawable;
		invalidate();
	}

	/** Sets target {@code index}; null hides that slot. */
	public void setTarget(int index, Drawable drawable) {
		targets[index] = drawable;
		invalidate();
	}

	public void setOuterRing(Drawable drawable) {
		outerRing = drawable;
		invalidate();
	}

	public void setHandle(Drawable drawable) {
		handle = drawable;
		invalidate();
	}

	/**
	 * Half the shorter side keeps the ring inside a non-square view: 400x300 gives 150, and
	 * slotSize gives 50.
	 */
	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	private float slotSize() {
		return radius() / 3f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height resolves towards the width, aiming for a square view.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		// s is half a slot. With r 150 and s 25, the left target is centred 125 left of centre, so
		// its outer edge meets the ring's edge.
		float s = slotSize() / 2f;
		draw(canvas, outerRing, cx, cy, r);
		for (int i = 0; i < 4; i++) {
			if (targets[i] == null) {
				continue;
			}
			draw(canvas, targets[i], cx + DX[i] * (r - s), cy + DY[i] * (r - s), s);
			if (grabbed) {
				// Chevrons sit halfway out and show only while grabbed; a null chevron is skipped
				// by draw.
				draw(canvas, chevrons[i], cx + DX[i] * r / 2, cy + DY[i] * r / 2, s / 2);
			}
		}
		// The handle is drawn last so it sits on top of targets and chevrons.
		draw(canvas, handle, grabbed ? handleX : cx, grabbed ? handleY : cy, s);
	}

	private static void draw(Canvas canvas, Drawable drawable, float cx, float cy, float half) {
		if (drawable != null) {
			drawable.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
			drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press more than one slot from centre returns false, so this view gets no
				// further events of that gesture.
				if (Math.hypot(event.getX() - cx, event.getY() - cy) > slotSize()) {
					return false;
				}
				setGrabbed(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!grabbed) {
					return false;
				}
				handleX = event.getX();
				handleY = event.getY();
				// reach equals r - s from onDraw. With r 150, a target fires once the handle is
				// within 25 of its centre at 125 out.
				float reach = radius() - slotSize() / 2f;
				for (int i = 0; i < 4; i++) {
					if (targets[i] != null && Math.hypot(handleX - (cx + DX[i] * reach), handleY - (cy + DY[i] * reach)) < slotSize() / 2f) {
						// The grab ends before the listener hears the trigger, so onRingRelease(0)
						// arrives first; break stops at the first hit.
						setGrabbed(false);
						if (hapticEnabled) {
							((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
						}
						if (listener != null) {
							listener.onRingTrigger(this, i);
						}
						break;
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Skipped when a trigger already ended the grab, avoiding a second release
				// callback.
				if (grabbed) {
					setGrabbed(false);
				}
				return true;
			default:
				return true;
		}
	}

	private void setGrabbed(boolean grab) {
		grabbed = grab;
		// The handle is recentred on both grab and release.
		handleX = getWidth() / 2f;
		handleY = getHeight() / 2f;
		if (listener != null) {
			listener.onRingRelease(this, grab ? 1 : 0);
		}
		invalidate();
	}
}
