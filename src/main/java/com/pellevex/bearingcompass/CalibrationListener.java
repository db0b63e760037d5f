package com.pellevex.bearingcompass;

/**
 * Forwards accuracy changes to the calibration screen and ignores changes in the horizontal state.
 */
class CalibrationListener implements SensorStatusListener {

  final HFovCalibrateActivity activity;

  CalibrationListener(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void onSensorAccuracy(int accelAccuracy, int magAccuracy) {
    activity.updateSensorStatus(accelAccuracy, magAccuracy);
  }

  @Override public void onHorizontalChanged(boolean isHorizontal) {
    // Do nothing
  }
}
