/*
 * Draws a dial image with dimples along an arc: a left and a right dimple the user drags, plus dim
 * dimples between them. It turns the drag into a side selection. onSizeChanged fixes the left and
 * right dimple positions and the step between dimples, onTouchEvent turns finger movement into
 * dragOffset, and onDraw places every dimple at its threshold plus dragOffset on the circle from
 * computeDimpleOffset. When a dragged dimple nears the far edge, the listener is told of the side,
 * and a fling animation driven from onDraw through updateAnimation carries the dial on before
 * resetDrag returns it to rest. Releasing earlier snaps the dial back instead.
 */
package com.torlevex.ucs.ui.callscreen;

import android.content.Context;
import com.torlevex.ucs.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

/**
 * Rotary dial with two dimples that can be dragged across to select a side.
 */
public class RotarySelector extends View {
     private DialTriggerListener listener;
     private static final int NOTHING_GRABBED = 0;
     private static final int GRABBED_LEFT = 1;
     private static final int GRABBED_RIGHT = 2;
     private static final int MINIMUM_FLING_STEP = 8;
     private static final int MIN_DELTA_FOR_START = 5;
     private static final int ADDITIONAL_ARROW_SPACE = 6;
     private static final int POST_FLING_SNAP_BACK = 300;
     private static final long DIAL_VIBRATE_TIME = 20;
     private static final int FLING_VELOCITY_DIV = 1000;
     private Bitmap dialBitmap;
     private Bitmap dimpleBitmap;
     private Bitmap dimpleDimBitmap;
     private Bitmap arrowShortBitmap;
     private Bitmap arrowLeftBitmap;
     private Bitmap arrowRightBitmap;
     private Bitmap topBitmap;
     private Bitmap bottomBitmap;
     private int dialHeight;
     private int dimpleWidth;
     /**
      * Position along the dial of the left dimple at rest, set in onSizeChanged.
      */
     private int leftThreshold;
     /**
      * Position along the dial of the right dimple at rest, set in onSizeChanged.
      */
     private int rightThreshold;
     private int dialWidth;
     /**
      * Distance between neighbouring dimples, equal to the gap from the left dimple to the centre.
      */
     private int stepSize;
     /**
      * Shift added to every dimple position while dragging or animating. It is 0 at rest.
      */
     private int dragOffset = 0;
     private int animFrom;
     private int animTo;
     private long animStartMillis;
     private long animDuration;
     private boolean animating = false;
     private Paint paint = new Paint();
     final Matrix dialMatrix = new Matrix();
     final Matrix arrowMatrix = new Matrix();
     private int grabbedState = NOTHING_GRABBED;
     private VelocityTracker velocityTracker;
     private int minFlingVelocity;
     private int maxFlingVelocity;
     private final int outerRadius;
     private final int innerRadius;
     private Vibrator vibrator;
     /**
      * How far from the target edge, in pixels, a drag must come before it counts as a selection
      * and starts the fling.
      */
     private int flingThreshold;
     private boolean flingStarted = false;
     /**
      * Number of steps the current fling travels. updateAnimation wraps the offset only while it
      * is above zero.
      */
     private int flingSteps = 0;
     private DecelerateInterpolator decelerator;
     /**
      * Nothing in the class assigns this, so isVertical stays true and the horizontal branches run
      * only if it is set to another value.
      */
     private int orientation = 0;
     private float density;
     
     public RotarySelector(Context context) {
         this(context, null);         
     }

     public RotarySelector(Context context, AttributeSet attrs) {
         super(context, attrs);
         WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         Display disp = wm.getDefaultDisplay();
         density = getResources().getDisplayMetrics().density;

         dialBitmap = loadBitmap(R.drawable.jog_dial_bg);
         int dialHeight = dialBitmap.getHeight();
         int dialWidth = dialBitmap.getWidth();
         int deviceWidth = disp.getWidth();
         
         // scale the dial to the display width, independent of density
        float scale = (float) (deviceWidth) / (float)dialWidth;
        int newWidth = Math.round(dialWidth * scale);
        int newHeight = Math.round(dialHeight * scale);
        dialBitmap = Bitmap.createScaledBitmap(dialBitmap, newWidth, newHeight, true);

         dimpleBitmap = loadBitmap(R.drawable.jog_dial_dimple);
         dimpleDimBitmap = loadBitmap(R.drawable.jog_dial_dimple_dim);
         arrowLeftBitmap = loadBitmap(R.drawable.jog_dial_arrow_long_left_green);
         arrowRightBitmap = loadBitmap(R.drawable.jog_dial_arrow_long_right_red);
         arrowShortBitmap = loadBitmap(R.drawable.jog_dial_arrow_short_left_and_right);
         decelerator = new DecelerateInterpolator(1.0f);
         flingThreshold = (int) (100.0f * density);
         dimpleWidth = dimpleBitmap.getWidth();
         this.dialWidth = dialBitmap.getWidth();
         this.dialHeight = dialBitmap.getHeight();
         // The dimples sit on the circle midway between these two radii.
         outerRadius = (int) (390 * density);      // outer radius of the dial
         innerRadius = (int) (307 * density);       // inner radius of the dial
         ViewConfiguration vc = ViewConfiguration.get(context);
         // double the system minimum fling velocity
         minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 2;
         maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
     }

     /* Compute the dimple location from the dial position and dial radius. */
     private int computeDimpleOffset(int dialOrigin, int dialRadius, int dimpleRadius, int dialPos) {
         int mid = (dimpleRadius - dialRadius) / 2;
         int dim = dialRadius + mid;
         int x = (dialOrigin / 2) - dialPos;
         int y = (int)Math.sqrt(dim * dim  - x * x);
         int delta = dim-y;
         return mid + delta;
     }

     /**
      * Animates dragOffset from start to end over a fixed duration. The grab is released at once,
      * so the arrow disappears while the dial is still moving.
      */
     private void startSnapAnimation(int start, int end, int duration) {
         animating = true;
         animStartMillis = AnimationUtils.currentAnimationTimeMillis();
         animDuration = duration;
         animFrom = start;
         animTo = end;
         setGrabbedState(NOTHING_GRABBED);
         flingSteps = 0;
         invalidate();
     }

     /**
      * The Vibrator service is looked up on first use only.
      */
     synchronized private void vibrate(long duration) {
         if (vibrator == null) {
             vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
         }
         vibrator.vibrate(duration);
     }

     /**
      * The bitmap's centre lands on (x, y). The top and bottom bitmaps are drawn through this
      * method as well.
      */
     private void drawCentered( Bitmap b, Canvas canvas, int x, int y) {
         int w = b.getWidth();
         int h = b.getHeight();
         canvas.drawBitmap(b, x-w/2, y-h/2, paint);
     }

     private boolean isVertical() {
         return orientation == 0;
     }

 
     @Override
     protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         int x, y, mid, ddim;
         int w = getWidth();
         int h = getHeight();

         if (animating) {
             updateAnimation();
         }

         // draw the dial
         final Matrix dialMatrix = this.dialMatrix;
         canvas.drawBitmap(dialBitmap, dialMatrix, paint);

         // Draw the arrow (if any) above the dial
         final Matrix arrowMatrix = this.arrowMatrix;
         arrowMatrix.reset();
         switch (grabbedState) {
         case NOTHING_GRABBED:
             break;
         case GRABBED_LEFT:
             arrowMatrix.setTranslate(0.0f, 0.0f);
             if (!isVertical()) {
                 arrowMatrix.preRotate(-90.0f, 0, 0);
                 arrowMatrix.postTranslate(0.0f, (float) h);
             }
             canvas.drawBitmap(arrowLeftBitmap, arrowMatrix, paint);
             break;
         case GRABBED_RIGHT:
             arrowMatrix.setTranslate(0.0f, 0.0f);
             if (!isVertical()) {
                 arrowMatrix.preRotate(-90f, 0, 0);
                 arrowMatrix.postTranslate(0.0f, (float) (dialWidth - h + h));
             }
             canvas.drawBitmap(arrowRightBitmap, arrowMatrix, paint);
             break;
         default:
             throw new IllegalStateException("invalid mGrabbedState: "
                                             + grabbedState);
         }

         final int dw = dimpleWidth;

         final int dialSpan = dialHeight;
         int offsetX;
         int offsetY;

         // offset of the dial inside the view
         if (isVertical()) {
             offsetX = 0;
             offsetY = h - dialSpan;
         }
         else {
             offsetX = w - dialSpan;
             offsetY = 0;
         }

         int dialRadius = innerRadius;
         int dimpleRadius = outerRadius;

         // draw the left dimple
         ddim = computeDimpleOffset(dialWidth, dialRadius, dimpleRadius, leftThreshold+dragOffset);
         mid = leftThreshold+dragOffset;
         x = isVertical() ? mid : offsetX + ddim;
         y = isVertical() ? (offsetY + ddim) : h - mid;
         
         if (grabbedState != GRABBED_RIGHT) {
             drawCentered(dimpleBitmap, canvas, x, y);
             drawCentered(topBitmap, canvas, x, y);
         } else {
             drawCentered(dimpleDimBitmap, canvas, x, y);
         }
         
         // draw the middle dimple
         mid = (isVertical() ? w / 2 : h / 2) + dragOffset;
         ddim = computeDimpleOffset(dialWidth, dialRadius, dimpleRadius, mid);
         if (isVertical()) {
             x = mid;
             y = offsetY + ddim;
         }
         else {
             x = offsetX + ddim;
             y = (h - mid);
         }

         drawCentered(dimpleDimBitmap, canvas, x, y);
         
         // draw the right dimple
         mid =  rightThreshold+dragOffset;
         ddim = computeDimpleOffset(dialWidth, dialRadius, dimpleRadius, rightThreshold+dragOffset);
         x = isVertical() ? mid : offsetX + ddim;
         y = isVertical() ? (offsetY + ddim) : h - mid;
         if (grabbedState != GRABBED_LEFT) {
             drawCentered(dimpleBitmap, canvas, x, y);
             drawCentered(bottomBitmap, canvas, x, y);
         }
         else {
             drawCentered(dimpleDimBitmap, canvas, x, y);
         }

         // draw the dim dimples left of the left dimple
         for (mid = leftThreshold+dragOffset-stepSize; mid > -dw/2; mid -= stepSize) {
             ddim = computeDimpleOffset(dialWidth, dialRadius, dimpleRadius, mid);
             if (isVertical()) {
                 x = mid;
                 y = offsetY + ddim;
             }
             else {
                 x = offsetX + ddim;
                 y = (h - mid);
             }

             drawCentered(dimpleDimBitmap, canvas, x, y);
         }
     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         int size, height;
         if (isVertical()) {
             size = MeasureSpec.getSize(widthMeasureSpec);
         }
         else {
             size = MeasureSpec.getSize(heightMeasureSpec);
         }

         int arrowSpace = (int) (ADDITIONAL_ARROW_SPACE * density);
         height = arrowShortBitmap.getHeight() + dialHeight - arrowSpace;
         
         /* height = dialSpan + arrowHeight */
         if (isVertical()) {
             setMeasuredDimension(size, height);
         }
         else {
             setMeasuredDimension(height, size);
         }
     }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
         super.onSizeChanged(w, h, oldw, oldh);
         int left, x;

         int arrowPad = (int) (9 * density);
         
         left = dimpleWidth / 2  + arrowPad;
         x = isVertical() ? w : h;
         int right = x - arrowPad - dimpleWidth / 2;

         leftThreshold = left;
         rightThreshold = right;
         stepSize = ((x / 2) - left);
         final Matrix dialMatrix = this.dialMatrix;
         dialMatrix.setTranslate(0.0f, 0.0f);
         // In horizontal layout the dial is rotated a quarter turn and moved to the right edge. In
         // vertical layout it sits on the bottom edge.
         if (!isVertical()) {
             int back = w - dialHeight;
             dialMatrix.preRotate(-90, 0.0f, 0.0f);
             dialMatrix.postTranslate((float)back, (float)h);
         }
         else {
             dialMatrix.postTranslate(0.0f, h - dialHeight);
         }
     }
     
     /**
      * The listener hears only real changes, so setting the same state twice sends one callback.
      */
     private void setGrabbedState(int newState) {
         if (newState != grabbedState) {
             grabbedState = newState;
             if (listener != null) {
                 listener.onGrabStateChanged(this, grabbedState);
             }
         }
     }
     
     /**
      * The duration is the distance divided by the speed in pixels per second. From 300 to 8×191 =
      * 1528 at 2000 px/s takes (1228×1000)/2000 = 614 ms. A right-side fling has a negative
      * distance and a negative velocity, so its duration is also positive.
      */
     private void startFlingAnimation(int start, int end, int flingVelocity) {
         
         // Use the fling speed to decide duration.
         animating = true;
         animStartMillis = AnimationUtils.currentAnimationTimeMillis();
         animDuration = (1000 * (end - start)) / flingVelocity;
         animFrom = start;
         animTo = end;
         setGrabbedState(NOTHING_GRABBED);
         invalidate();
     }
     
     private void vibrateAndNotify(int state) {
         vibrate(DIAL_VIBRATE_TIME);
         if (listener != null) {
             listener.onSideSelected(this, state);
         }
     }

     /**
      * Sets dragOffset from elapsed time with deceleration: it equals animFrom at the start and
      * approaches animTo. Once the duration has passed, it resets the drag state instead of
      * drawing another frame.
      */
     private void updateAnimation() {
         long millisNow = AnimationUtils.currentAnimationTimeMillis();
         long millisLeft = animDuration - (millisNow - animStartMillis);
         int delta = animFrom - animTo;
         
         final boolean backwards = delta < 0;
         if (millisLeft <= 0) {
             resetDrag();
         }
         else {
             float x = (float) (millisNow - animStartMillis) / animDuration;
             dragOffset = (int) ((1.0f - decelerator.getInterpolation(x)) * delta) + animTo;

             // During a fling, wrap the offset back by the flung steps
             // once it passes three steps from the center.
             if (flingSteps > 0) {
                 if (!backwards) {
                     if (dragOffset < stepSize * -3) {
                         dragOffset += flingSteps * stepSize;
                     }
                 }
                 else {
                    if (dragOffset > stepSize * 3) {
                        dragOffset -= flingSteps * stepSize;
                    }
                 }

             }
             invalidate();
         }
     }
     
     /**
      * Returns everything to rest. The listener is notified if something was grabbed.
      */
     private void resetDrag() {
         animating = false;
         dragOffset = 0;
         flingSteps = 0;
         setGrabbedState(NOTHING_GRABBED);
         flingStarted = false;
     }
     
     private Bitmap loadBitmap(int id) {
         return BitmapFactory.decodeResource(getContext().getResources(), id);
     }
     // Mind you that this may be null...
    public void setTopBitmapResource(int resId) {
        if (resId != 0) {
        	topBitmap = loadBitmap(resId);
        }
        invalidate();
    }
    
    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. Null keeps the
     * current bitmap.
     */
    public void setTopDrawable(Drawable newTopDrawable) {
        if (newTopDrawable != null) {
        	topBitmap = ((BitmapDrawable) newTopDrawable).getBitmap();
        }
        invalidate();
    }

    // The apps desired listeners
    public void setListener(DialTriggerListener listener) {
    	this.listener = listener;
    }
    
    /** 
     * Sets the bitmap resource drawn on the right dimple of the dial.
     * @param resId The resource ID of the new bitmap, 0 keeps the current one
     */
    public void setBottomBitmapResource(int resId) {
        if (resId != 0) {
        	bottomBitmap = loadBitmap(resId);
        }
        invalidate();
    }

    /**
     * Same contract as setTopDrawable: only a BitmapDrawable works, and null keeps the current
     * bitmap.
     */
    public void setBottomDrawable(Drawable newBottomDrawable) {
        if (newBottomDrawable != null) {
        	bottomBitmap = ((BitmapDrawable) newBottomDrawable).getBitmap();
        }
        invalidate();
    }
    
    /**
     * Sets the background image to the drawable provided, scaled to the display width.
     * 
     * @param newDialDrawable The new drawable to use as the background image.
     */
    public void setDialDrawable(Context context, Drawable newDialDrawable) {
    	if (newDialDrawable != null) {
    		
	        dialBitmap = ((BitmapDrawable) newDialDrawable).getBitmap();

	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        Display disp = wm.getDefaultDisplay();
	        int dialHeight = dialBitmap.getHeight();
	        int dialWidth = dialBitmap.getWidth();
	        int deviceWidth = disp.getWidth();

	        float scale = (float) (deviceWidth) / (float)dialWidth;
	        int newWidth = Math.round(dialWidth * scale);
	        int newHeight = Math.round(dialHeight * scale);
	        dialBitmap = Bitmap.createScaledBitmap(dialBitmap, newWidth, newHeight, true);
	        this.dialWidth = dialBitmap.getWidth();
	        this.dialHeight = dialBitmap.getHeight();
	        // A new layout is requested because onMeasure and onSizeChanged depend on dialHeight.
	        requestLayout();
    	}
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches that arrive during a snap or fling animation are ignored.
    	if (animating) return true;


    	if (velocityTracker == null) 
    		velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        
    	// Vertical or horizontal swipes are treated the same
        int y = getHeight();
        int mx =  isVertical() ? (int) event.getX() : y - (int) event.getY();
        int mdim = dimpleWidth;
        
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:

            flingStarted = false;
            if (grabbedState != NOTHING_GRABBED) {
                resetDrag();
                invalidate();
            }

            // A press within one dimple width inward of the left dimple's resting position, or
            // anywhere before it, grabs the left dimple. The same zone mirrored grabs the right
            // one, and a press in between grabs nothing.
            if (mx < leftThreshold + mdim) {
            	dragOffset = (mx - leftThreshold);
                setGrabbedState(GRABBED_LEFT);
                invalidate();
                vibrate(DIAL_VIBRATE_TIME);
            }
            else if (mx > rightThreshold - mdim) {
            	dragOffset = (mx - rightThreshold);
                setGrabbedState(GRABBED_RIGHT);
                invalidate();
                vibrate(DIAL_VIBRATE_TIME);
            }
        	break;
            
        case MotionEvent.ACTION_MOVE:
            
        	if (grabbedState == GRABBED_LEFT) {
            	dragOffset = (mx - leftThreshold);
                invalidate();

                int edge = isVertical() ? getRight() : y;
                // Reaching within flingThreshold of the far edge selects the side once per
                // gesture. flingStarted blocks a second notify.
                if ((mx >= edge - flingThreshold) && !flingStarted) {
                    flingStarted = true;
                    vibrateAndNotify(GRABBED_LEFT);
                    
                    velocityTracker.computeCurrentVelocity(FLING_VELOCITY_DIV, maxFlingVelocity);
                    int flingVelocity = isVertical() ? (int) velocityTracker.getXVelocity() : -((int) velocityTracker.getYVelocity());
                    // The fling speed is at least minFlingVelocity, so even a slow drag finishes
                    // with a fling and the duration never divides by zero.
                    flingVelocity = Math.max(minFlingVelocity, flingVelocity);
                    // For example, 3000 px/s with stepSize 191 gives 15 steps. Slower flings still
                    // travel the minimum of 8 steps.
                    flingSteps = Math.max(MINIMUM_FLING_STEP, Math.abs(flingVelocity / stepSize));
                    startFlingAnimation(mx - leftThreshold, flingSteps * stepSize, flingVelocity);
            		return true;
            	}
            	
        	} else if (grabbedState == GRABBED_RIGHT) {
            	dragOffset = (mx - rightThreshold);
                invalidate();

                // The right dimple triggers when the finger comes within flingThreshold of the
                // start edge. Its velocity is clamped to at most -minFlingVelocity, so the fling
                // runs leftwards.
                if ((mx <= flingThreshold) && !flingStarted) {
                    flingStarted = true;
                    vibrateAndNotify(GRABBED_RIGHT);

                    velocityTracker.computeCurrentVelocity(FLING_VELOCITY_DIV, maxFlingVelocity);
                    int flingVelocity = isVertical() ? (int) velocityTracker.getXVelocity() : -((int) velocityTracker.getYVelocity());
                    flingVelocity = Math.min(-minFlingVelocity, flingVelocity);
                    flingSteps = Math.max(MINIMUM_FLING_STEP, Math.abs(flingVelocity / stepSize));
                    startFlingAnimation(mx - rightThreshold, -(flingSteps * stepSize), flingVelocity);
             		return true;
             	}
        	} 
        	break;
        	
        case MotionEvent.ACTION_UP:

        	// Releasing after more than 5 pixels of drag, without a selection, snaps the dial back
        	// to rest over 300 ms.
        	if (grabbedState == GRABBED_LEFT && (Math.abs(mx - leftThreshold) > MIN_DELTA_FOR_START)) {
                // They just ended a drag, but didn't pick up on the fling.
                // So we animate from the drag position back to zero.
                startSnapAnimation(mx-leftThreshold, 0, POST_FLING_SNAP_BACK);
        	} else if (grabbedState == GRABBED_RIGHT && (Math.abs(mx - rightThreshold) > MIN_DELTA_FOR_START)) {
                startSnapAnimation(mx - rightThreshold, 0, POST_FLING_SNAP_BACK);
        	}
            // The values reset here are replaced by updateAnimation on the next frame whenever a
            // snap has just started.
            dragOffset = 0;
        	setGrabbedState(NOTHING_GRABBED);
            invalidate();
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        	break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture stops at rest at once, with no animation, and releases the
            // velocity tracker.
            resetDrag();
            invalidate();
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;

        default:
            break;
        }
        return true;
     }
}
