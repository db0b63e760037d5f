package com.pellevex.bearingcompass;

class MainCalibrationListener implements OrientationListener2 {

  final MainActivity activity;

  MainCalibrationListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onSensorAccuracy(int oldAccuracy, int newAccuracy) {
    // The two accuracies are stored on the activity and passed to the overlay before the sensor
    // status is refreshed.
    activity.accelAccuracy = oldAccuracy;
    activity.magAccuracy = newAccuracy;

    activity.overlay.setGridSize(oldAccuracy, newAccuracy);
    activity.updateSensorStatus();
  }

  @Override public void onUprightChanged(boolean isUpright) {
    // The overlay mode is updated and redrawn before the layout is updated for the new upright
    // state.
    activity.overlay.setHMode(isUpright);
    activity.overlay.invalidate();
    activity.horizontalMode = isUpright;

    activity.updateViewFinder(false);
  }
}
