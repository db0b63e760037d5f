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
    public void onPreviewSize(final int left, final int top, final int width, final int height) {
        activity.viewWidth = width;
        activity.viewHeight = height;
        activity.viewLeft = left;
        activity.viewTop = top;
        // The frame is stored before the layout calls, so they run after the activity holds the
        // new values.
        activity.layoutPreview();
        activity.updateOverlayBounds();
    }
}
