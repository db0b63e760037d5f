package com.pellevex.bearingcompass;

import android.content.DialogInterface;

class OpenUpgradeClickListener implements DialogInterface.OnClickListener {

  final MainActivity activity;

  OpenUpgradeClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // Asks the activity to open the upgrade screen whichever button was pressed.
    activity.openUpgrade();
  }
}
