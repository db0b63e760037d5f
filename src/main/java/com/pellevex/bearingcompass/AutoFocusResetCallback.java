package com.pellevex.bearingcompass;

import android.hardware.Camera;

/**
 * Does nothing but resets the
 * {@link com.pellevex.bearingcompass.MainActivity#autoFocusing autoFocusing}
 * flag when autofocusing completes.
 */
class AutoFocusResetCallback implements Camera.AutoFocusCallback {
    final MainActivity activity;

    AutoFocusResetCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        // Clears autoFocusing once a focus-only request finishes, whether or not focusing succeeded, so
        // capture is possible again.
        activity.autoFocusing = false;
    }
}
