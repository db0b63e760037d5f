/*
 * On any dialog button press, closes the dialog, records that the terms were accepted and opens
 * the main screen.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;
import android.content.Intent;

class LandingAcceptListener implements DialogInterface.OnClickListener {

  final LandingActivity activity;

  LandingAcceptListener(LandingActivity activity) {
    this.activity = activity;
  }

  /**
   * The flag is saved first, so the landing start task later skips the terms dialog.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    activity.preferences.putBoolean(PreferenceStore.termsAcceptedKey, true);
    activity.startActivity(new Intent(activity, MainActivity.class));
  }
}
