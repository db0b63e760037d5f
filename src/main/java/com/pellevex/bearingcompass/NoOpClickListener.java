/*
 * Dialog click listener that takes no action for any button; it only holds the activity it was
 * given.
 */
package com.pellevex.bearingcompass;

import android.app.Activity;
import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

  final Activity activity;

  NoOpClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // do nothing
  }
}
