/*
 * Handles the zoom-in button: scales the image by 1.05 per press while the activity's sampleBase
 * counter is below maxSize.
 */
package com.torlevex.ucs.ui.activities;

import android.view.View;

class TouchImageViewZoomInClickListener implements View.OnClickListener {
        final TouchImageViewTestActivity activity;

        TouchImageViewZoomInClickListener(TouchImageViewTestActivity testActivity) {
            this.activity = testActivity;
        }

        @Override
        public void onClick(View v) {
            // At the cap the press is ignored; below it the counter still rises when there is no
            // image view.
            if (this.activity.sampleBase < this.activity.maxSize) {
                this.activity.sampleBase++;
                if (this.activity.imageView != null) {
                    this.activity.imageView.zoomBy(1.05f);
                }
            }
        }
    }
