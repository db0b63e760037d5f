package com.pellevex.bearingcompass;

class MainCalibrationListener implements OrientationListener2 {

  final MainActivity activity;

  MainCalibrationListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onSensorAccuracy(int oldAccuracy, int newAccuracy) {
    // This callback's two values are used as the grid width and height. They are stored on the
    // activity and passed to the overlay before the grid is refreshed.
    activity.gridWidth = oldAccuracy;
    activity.gridHeight = newAccuracy;

    activity.overlay.setGridSize(oldAccuracy, newAccuracy);
    activity.refreshGrid();
  }

  @Override public void onUprightChanged(boolean isUpright) {
    // The overlay mode is updated and redrawn before the layout is updated for the new upright
    // state.
    activity.overlay.setHMode(isUpright);
    activity.overlay.invalidate();
    activity.horizontalMode = isUpright;

    activity.updateLayout(false);
  }
}
