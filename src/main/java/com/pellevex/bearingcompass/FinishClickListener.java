package com.pellevex.bearingcompass;

import android.app.Activity;
import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

  final Activity activity;

  FinishClickListener(Activity activity) {
    this.activity = activity;
  }

  /**
   * Ends the screen whichever button was pressed.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    // Simply return to the previous screen
    activity.finish();
  }

  @Override public void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
