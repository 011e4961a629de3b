/*
 * Rotates the activity's bitmap a quarter turn on each press and shows the new copy. A turn count
 * kept for the bitmap it last produced lets the out-of-memory path decode a smaller image and
 * apply every turn in one rotation.
 */
package com.torlevex.ucs.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import java.io.FileNotFoundException;

class TouchImageViewRotateClickListener implements View.OnClickListener {
        final TouchImageViewTestActivity activity;

        /**
         * The bitmap this listener last set; if the activity's bitmap has since been replaced,
         * quarterTurns no longer describes it and restarts from zero.
         */
        private Bitmap rotatedBitmap;
        private int quarterTurns;

        TouchImageViewRotateClickListener(TouchImageViewTestActivity testActivity) {
            this.activity = testActivity;
        }

        @Override
        public void onClick(View v) {
            if (this.activity.imageView != null && this.activity.bitmap != null) {
                this.activity.zoomStep++;
                if (this.activity.bitmap != this.rotatedBitmap) {
                    this.quarterTurns = 0;
                }
                // Kept mod 4: a fourth press on the same bitmap takes the count from 3 back to 0,
                // a full circle.
                this.quarterTurns = (this.quarterTurns + 1) % 4;
                this.activity.imageView.setImageBitmap(null);
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                System.gc();
                try {
                    this.activity.bitmap = Bitmap.createBitmap(this.activity.bitmap, 0, 0, this.activity.bitmap.getWidth(), this.activity.bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    // Out of memory: reload the image at a lower sample size and rotate that
                    try {
                        // If decoding fails, the bitmap is left null and the method returns, so
                        // the view stays empty because its bitmap was cleared above.
                        this.activity.bitmap.recycle();
                        this.activity.bitmap = this.activity.decodeSampledBitmap(this.activity.srcImgUri, this.activity.screenWidth, this.activity.screenHeight, 2);
                    } catch (FileNotFoundException exc) {
                        exc.printStackTrace();
                        this.activity.bitmap = null;
                        return;
                    }
                    // The reloaded image is unrotated, so the full count is applied at once: two
                    // stored turns rotate it 180 degrees.
                    matrix.setRotate(90.0f * this.quarterTurns);
                    this.activity.bitmap = Bitmap.createBitmap(this.activity.bitmap, 0, 0, this.activity.bitmap.getWidth(), this.activity.bitmap.getHeight(), matrix, true);
                }
                this.rotatedBitmap = this.activity.bitmap;
                this.activity.imageView.setImageBitmap(this.activity.bitmap);
                System.gc();
            }
        }
    }
