/*
 * On any dialog button press, closes the dialog and puts the calibration screen back into its
 * align-left state.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

  final HFovCalibrateActivity activity;

  RetryClickListener(HFovCalibrateActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    activity.showAlignState(activity.STATE_ALIGN_LEFT);
  }
}
