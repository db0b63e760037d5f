/*
 * Runs one orientation update on the calibration screen, then reposts itself on the screen's
 * handler after the sample interval, so it repeats once first posted.
 */
package com.pellevex.bearingcompass;

class CalibrationTicker implements Runnable {

  final HFovCalibrateActivity activity;

  CalibrationTicker(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    activity.orientationListener.updateOrientation();

    // Schedule next run.
    activity.handler.postDelayed(this, activity.orientationListener.getSampleInterval());
  }
}
