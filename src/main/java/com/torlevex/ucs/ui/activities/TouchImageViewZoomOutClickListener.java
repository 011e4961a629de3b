/*
 * Handles the zoom-out button: scales the image by 0.95 per press and steps sampleBase down, never
 * below zero.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class TouchImageViewZoomOutClickListener implements View.OnClickListener {
        final TouchImageViewTestActivity activity;

        TouchImageViewZoomOutClickListener(TouchImageViewTestActivity testActivity) {
            this.activity = testActivity;
        }

        @Override
        public void onClick(View v) {
            // At zero the press is ignored; 1.05 then 0.95 gives 0.9975, so each in-and-out pair
            // leaves the image slightly smaller.
            if (this.activity.sampleBase > 0) {
                this.activity.sampleBase--;
                if (this.activity.imageView != null) {
                    this.activity.imageView.zoomBy(0.95f);
                }
            }
        }
    }
