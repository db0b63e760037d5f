/*
 * Takes the picture once autofocus finishes, whether or not focusing succeeded. It wires shutter
 * feedback and saving of the image data to the same activity.
 */
package com.pellevex.bearingcompass;

import android.hardware.Camera;

/**
 * Captures the actual picture once the focusing has completed.
 */
class AutoFocusPictureCallback implements Camera.AutoFocusCallback {
    final MainActivity activity;

    AutoFocusPictureCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        // The null raw callback means only the compressed image data reaches PictureSaveCallback.
        camera.takePicture(new ShutterFeedbackCallback(activity), null, new PictureSaveCallback(activity));
    }
}
