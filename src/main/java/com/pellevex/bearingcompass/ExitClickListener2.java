package com.pellevex.bearingcompass;

import android.content.DialogInterface;

class ExitClickListener2 implements DialogInterface.OnClickListener {

  final HFovCalibrateActivity activity;

  ExitClickListener2(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // Closes the calibration screen whichever button was pressed.
    activity.finish();
  }

}
