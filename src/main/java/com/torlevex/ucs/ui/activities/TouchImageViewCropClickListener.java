/*
 * Handles the crop button: writes the cropped image to the activity's target path, flags success
 * in the result intent, then closes the activity.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TouchImageViewCropClickListener implements View.OnClickListener {
        final TouchImageViewTestActivity activity;

        TouchImageViewCropClickListener(TouchImageViewTestActivity testActivity) {
            this.activity = testActivity;
        }

        @Override
        public void onClick(View v) {
            System.gc();
            // Without an image view nothing is saved and no result is set here, so the caller gets
            // RESULT_CANCELED unless a result was set elsewhere.
            if (this.activity.imageView != null) {
                this.activity.imageView.saveCroppedImage(this.activity.dstImgPath);
                Intent savedImgIntent = new Intent();
                savedImgIntent.putExtra("didCrop", true);
                this.activity.setResult(Activity.RESULT_OK, savedImgIntent);
            }
            this.activity.finish();
        }
    }
