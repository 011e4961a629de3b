/*
 * Starts the system camera and tells it to write the photo to a new file in external storage. The
 * file's Uri is set on the Cropper activity before the capture starts, so it is already there when
 * the result comes back.
 */
package com.torlevex.ucs.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

class CameraCaptureListener implements View.OnClickListener {
    final Cropper activity;
    CameraCaptureListener(Cropper activity){
        this.activity = activity;

    }
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name joins the contact id and the current time in milliseconds, e.g.
        // cid_42_<millis>.jpg. Each tap therefore gets a fresh file.
        activity.sourceImageUri = Uri.fromFile(
                new File(Environment
                        .getExternalStorageDirectory(),
                        "cid_"+activity.contactId+"_"+String.valueOf(System.currentTimeMillis()) + ".jpg")
        );

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                activity.sourceImageUri);

        try {
            intent.putExtra("return-data", true);

            // Request code 1 marks this capture in the activity's result callback. If no camera
            // app can handle the intent, the error is only printed.
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
        }
    }
}
