package com.torlevex.ucs.ui.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * The main screen's pager. While a swipe moves between two pages, the chosen PageTransition turns,
 * scales or shifts both of them; when the pager comes to rest they lie flat again.
 */
public class JazzyViewPager extends ViewPager {
	/**
	 * The colour OutlineContainer draws page outlines in.
	 */
	public static int sOutlineColor = 0xff33b5e5;

	private PageTransition effect = PageTransition.Standard;
	private boolean outlineEnabled = false;
	private SlideState state = SlideState.IDLE;
	private final HashMap<Integer, Object> pageObjects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Whether pages held in an OutlineContainer show their outline while sliding and pulse it
	 * when the pager comes to rest.
	 */
	public void setOutlineEnabled(boolean enabled) {
		outlineEnabled = enabled;
	}

	public void setTransitionEffect(PageTransition transition) {
		effect = transition;
	}

	/**
	 * Records the page object the adapter made for a position, so the transforms find its view.
	 */
	public void setObjectForPosition(Object obj, int position) {
		pageObjects.put(Integer.valueOf(position), obj);
	}

	private View findViewFromObject(int position) {
		Object obj = pageObjects.get(Integer.valueOf(position));
		for (int i = 0; obj != null && i < getChildCount(); i++) {
			if (getAdapter().isViewFromObject(getChildAt(i), obj)) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (offset < 0.0001f) {
			state = SlideState.IDLE;
		} else if (state == SlideState.IDLE) {
			state = position == getCurrentItem() ? SlideState.GOING_RIGHT : SlideState.GOING_LEFT;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			page.setPivotX(page.getWidth() / 2f);
			page.setPivotY(page.getHeight() / 2f);
			page.setRotation(0f);
			page.setRotationX(0f);
			page.setRotationY(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
			page.setTranslationX(0f);
			page.setAlpha(1f);
			if (outlineEnabled && page instanceof OutlineContainer) {
				if (state == SlideState.IDLE) {
					((OutlineContainer) page).start();
				} else {
					((OutlineContainer) page).setStrokeAlpha(1f);
					page.invalidate();
				}
			}
		}
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (state != SlideState.IDLE && left != null && right != null) {
			transform(left, right, offset, offsetPixels);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * Applies the effect to the page leaving on the left and the page coming in on the right;
	 * offset runs from 0 to 1 across the swipe.
	 */
	private void transform(View left, View right, float offset, int offsetPixels) {
		float w = getWidth();
		float h = getHeight();
		switch (effect) {
		case Standard:
			break;
		case Tablet:
			left.setRotationY(30f * offset);
			right.setRotationY(-30f * (1 - offset));
			break;
		case CubeIn:
			left.setPivotX(w);
			left.setRotationY(90f * offset);
			right.setPivotX(0f);
			right.setRotationY(-90f * (1 - offset));
			break;
		case CubeOut:
			left.setPivotX(w);
			left.setRotationY(-90f * offset);
			right.setPivotX(0f);
			right.setRotationY(90f * (1 - offset));
			break;
		case FlipVertical:
		case FlipHorizontal:
			// Both pages stay in place and turn; only the one facing the viewer is shown.
			left.setTranslationX(offsetPixels);
			right.setTranslationX(offsetPixels - w);
			left.setAlpha(offset < 0.5f ? 1f : 0f);
			right.setAlpha(offset < 0.5f ? 0f : 1f);
			if (effect == PageTransition.FlipVertical) {
				left.setRotationX(180f * offset);
				right.setRotationX(-180f * (1 - offset));
			} else {
				left.setRotationY(180f * offset);
				right.setRotationY(-180f * (1 - offset));
			}
			break;
		case Stack:
			// The leaving page stays in place and shrinks while the next one slides over it.
			left.setTranslationX(offsetPixels);
			left.setScaleX(1f - 0.2f * offset);
			left.setScaleY(1f - 0.2f * offset);
			break;
		case ZoomIn:
			left.setScaleX(1f - 0.5f * offset);
			left.setScaleY(1f - 0.5f * offset);
			right.setScaleX(0.5f + 0.5f * offset);
			right.setScaleY(0.5f + 0.5f * offset);
			break;
		case ZoomOut:
			left.setScaleX(1f + 0.5f * offset);
			left.setScaleY(1f + 0.5f * offset);
			right.setScaleX(1.5f - 0.5f * offset);
			right.setScaleY(1.5f - 0.5f * offset);
			break;
		case RotateUp:
		case RotateDown:
			float pivotY = effect == PageTransition.RotateUp ? 0f : h;
			float turn = effect == PageTransition.RotateUp ? 20f : -20f;
			left.setPivotY(pivotY);
			left.setRotation(turn * offset);
			right.setPivotY(pivotY);
			right.setRotation(-turn * (1 - offset));
			break;
		case Accordion:
			left.setPivotX(w);
			left.setScaleX(1f - offset);
			right.setPivotX(0f);
			right.setScaleX(offset);
			break;
		}
	}
}
