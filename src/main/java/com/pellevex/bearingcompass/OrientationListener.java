package com.pellevex.bearingcompass;

/**
 * Listens azimuth, pitch and roll changes and calls the
 * {@link #onOrientationChanged(float, float, float) onOrientationChanged}
 * callback method to propagate the changes further.
 */
public interface OrientationListener {
    /**
     * Implementations receive all three angles together in one call.
     */
    public void onOrientationChanged(float azimuth, float pitch, float roll);
}
