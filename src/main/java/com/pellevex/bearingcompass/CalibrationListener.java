package com.pellevex.bearingcompass;

/**
 * Forwards accuracy changes to the calibration screen and ignores changes in the upright state.
 */
class CalibrationListener implements OrientationListener2 {

  final HFovCalibrateActivity activity;

  CalibrationListener(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void onSensorAccuracy(int oldAccuracy, int newAccuracy) {
    activity.updateSensorStatus(oldAccuracy, newAccuracy);
  }

  @Override public void onUprightChanged(boolean isUpright) {
    // Do nothing
  }
}
