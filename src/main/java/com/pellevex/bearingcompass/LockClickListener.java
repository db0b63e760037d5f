package com.pellevex.bearingcompass;

import android.view.View;

/**
 * Forwards clicks on the lock button to the activity.
 */
class LockClickListener implements View.OnClickListener {
    final MainActivity activity;

    LockClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // All lock handling lives in the activity; this only forwards the click.
        activity.lockClicked(view);
    }

}
