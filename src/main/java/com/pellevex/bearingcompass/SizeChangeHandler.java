package com.pellevex.bearingcompass;

/**
 * Updates the layout parameters when the preview frame has been changed.
 */
class SizeChangeHandler implements PreviewSizeListener {
    final MainActivity activity;

    SizeChangeHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewSize(final int width, final int height, final int previewWidth, final int previewHeight) {
        activity.screenWidth = width;
        activity.screenHeight = height;
        activity.viewWidth = previewWidth;
        activity.viewHeight = previewHeight;
        // The sizes are stored before the layout calls, so they run after the activity holds the
        // new values.
        activity.rebuildControls();
        activity.updateOverlayBounds();
    }
}
