package com.pellevex.bearingcompass;

import android.content.DialogInterface;

/**
 * Records the prompt, so that the next one waits for the growing week gap.
 */
class LaterFeedbackClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LaterFeedbackClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.feedbackHelper.recordPrompt();
    }
}
