/*
 * Turns the feedback prompt off and then opens the store listing for this package, so the prompt
 * is not offered again once the user has agreed to leave a review.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store and stops further review prompts.
 */
class FeedbackYesClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FeedbackYesClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.feedbackHelper.disablePrompt();
        // The market URI is built from the running package name, so the link needs no hard-coded
        // id.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
