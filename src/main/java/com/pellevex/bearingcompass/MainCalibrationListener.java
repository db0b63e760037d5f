package com.pellevex.bearingcompass;

class MainCalibrationListener implements SensorStatusListener {

  final MainActivity activity;

  MainCalibrationListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onSensorAccuracy(int accelAccuracy, int magAccuracy) {
    // The two accuracies are stored on the activity and passed to the overlay before the sensor
    // status is refreshed.
    activity.accelAccuracy = accelAccuracy;
    activity.magAccuracy = magAccuracy;

    activity.overlay.setSensorAccuracy(accelAccuracy, magAccuracy);
    activity.updateSensorStatus();
  }

  @Override public void onHorizontalChanged(boolean isHorizontal) {
    // The overlay mode is updated and redrawn before the layout is updated for the new horizontal
    // state.
    activity.overlay.setHMode(isHorizontal);
    activity.overlay.invalidate();
    activity.horizontalMode = isHorizontal;

    activity.updateViewFinder(false);
  }
}
