package com.pellevex.bearingcompass;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's location settings and stores the dialog's don't-ask choice.
 */
class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LocationSettingsClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.preferences.putBoolean(PreferenceStore.locProviderNoAskKey, activity.dontAskLocation);
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
