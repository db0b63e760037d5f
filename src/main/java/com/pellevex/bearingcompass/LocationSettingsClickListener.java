/*
 * Adds one step to the no-ask listener: it saves the don't-ask flag through the parent, then sends
 * the user to the system's location source settings.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stores the dialog's don't-ask choice and opens the system's location settings.
 */
class LocationSettingsClickListener extends LocationNoAskClickListener {

    LocationSettingsClickListener(final MainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Runs first so that the flag is stored before the settings screen comes up over the
        // activity.
        super.onClick(dialog, which);
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
