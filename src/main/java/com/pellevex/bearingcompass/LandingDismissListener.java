/*
 * Whenever the dialog is dismissed, asks the landing screen to post the terms dialog again.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;

class LandingDismissListener implements DialogInterface.OnDismissListener {

  final LandingActivity activity;

  LandingDismissListener(LandingActivity activity) {
    this.activity = activity;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    activity.postTermsDialog();
  }
}
