package com.pellevex.bearingcompass;

import android.view.ScaleGestureDetector;

/**
 * Gestures listener to keep track of scale gestures and to update the zoom
 * level of an overlay view.
 */
class OverlayScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final OverlayView view;

    OverlayScaleListener(final OverlayView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        /* instead of using the received scale factor directly, step the
         * value by 1.0f per scale event and clamp it to the allowed range */
        if (detector.getScaleFactor() > 1) {
            view.gestureScale += 1.0f;
        }
        else {
            view.gestureScale -= 1.0f;
        }
        if (view.gestureScale < 1) {
            view.gestureScale = 1f;
        }
        else if (view.gestureScale > view.gestureMaxScale) {
            view.gestureScale = view.gestureMaxScale;
        }
        if (view.listener != null) {
            // Reported level is the scale minus 1, from 0 to gestureMaxScale minus 1; for example,
            // scale 3 reports level 2.
            view.listener.onZoomChanged((int)(view.gestureScale - 1));
        }
        // Returning true tells the detector the event was handled, so the next factor is measured
        // from here.
        return true;
    }
}
