package com.pellevex.bearingcompass;

/**
 * Listens to zoom level changes.
 */
public interface ZoomListener {

    /**
     * Callback method to implement if you want to register a listener to
     * zoom level changes.
     *
     * @param level
     *            Current zoom level
     */
    public void onZoomChanged(int level);
}
