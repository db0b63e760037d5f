package com.pellevex.bearingcompass;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

  final HFovCalibrateActivity activity;

  FinishClickListener(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  /**
   * Ends the calibration screen whichever button was pressed.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    // Simply return to the previous screen
    activity.finish();
  }
}
