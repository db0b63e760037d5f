package com.pellevex.bearingcompass;

import android.hardware.Camera;

/**
 * Provides system playback of shutter sounds and disables orientation
 * updating.
 */
class ShutterFeedbackCallback implements Camera.ShutterCallback {
    final MainActivity activity;

    ShutterFeedbackCallback(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Stopping at the shutter holds the overlay bearing at the moment of capture.
     */
    @Override
    public void onShutter() {
        /* suspend orientation updating */
        activity.orientationUpdater.stop();
    }
}
