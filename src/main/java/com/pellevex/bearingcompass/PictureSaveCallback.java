/*
 * Hands the camera's image bytes to a background processing task.
 */
package com.pellevex.bearingcompass;

import android.hardware.Camera;

/**
 * Processes the image data.
 */
class PictureSaveCallback implements Camera.PictureCallback {
    final MainActivity activity;

    PictureSaveCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        // A new task is made per picture because an AsyncTask instance can execute only once.
        new PhotoProcessTask(activity).execute(data);
    }
}
