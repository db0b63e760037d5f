package com.pellevex.bearingcompass;

import android.content.Intent;

class LandingStartTask implements Runnable {

  final LandingActivity activity;

  LandingStartTask(LandingActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    // Check if user has accepted the terms and conditions yet
    if (!activity.preferences.getBoolean(PreferenceStore.termsAcceptedKey, false)) {
      // Dialog 0 keeps being shown until the terms have been accepted.
      activity.showDialog(0);
    }
    else {
      // Start the main activity of the application
      activity.finish();
      activity.startActivity(new Intent(activity, MainActivity.class));
    }
  }
}
