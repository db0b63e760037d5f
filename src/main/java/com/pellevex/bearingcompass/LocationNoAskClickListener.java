/*
 * Copies the activity's dontAskLocation field into the preferences when the button is pressed, so
 * the value saved is the one at click time rather than at construction;
 * LocationSettingsClickListener reuses this step.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;

/**
 * Stores the dialog's don't-ask choice for the location providers.
 */
class LocationNoAskClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LocationNoAskClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.preferences.putBoolean(PreferenceStore.locProviderNoAskKey, activity.dontAskLocation);
    }
}
