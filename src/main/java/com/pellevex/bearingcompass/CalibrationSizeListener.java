/*
 * Copies the reported layout width and height onto the calibration screen, then asks it to resize
 * its controls; the camera preview dimensions are ignored.
 */
package com.pellevex.bearingcompass;

class CalibrationSizeListener implements PreviewSizeListener {

  final HFovCalibrateActivity activity;

  CalibrationSizeListener(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void onPreviewSize(int width, int height, int previewWidth, int previewHeight) {
    activity.screenWidth = width;
    activity.screenHeight = height;
    activity.resizeControls();
  }
}
