package com.pellevex.bearingcompass;

import android.hardware.Camera;

/**
 * Implements a callback to know when we should clear the processing flag because an auto focus has
 * taken place.
*/
class AutoFocusReset implements Camera.AutoFocusCallback {

  final HFovCalibrateActivity activity;

  AutoFocusReset(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void onAutoFocus(boolean success, Camera camera) {
    // Cleared whether or not focusing succeeded, so that a new focus can be requested.
    activity.focusing = false;
  }
}
