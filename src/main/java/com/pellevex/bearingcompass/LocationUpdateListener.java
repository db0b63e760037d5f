package com.pellevex.bearingcompass;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.widget.ImageView;

import com.pellevex.util.LocationCallback;

/**
 * Updates local variables with the received location information.
 */
class LocationUpdateListener implements LocationCallback {
    final MainActivity activity;

    LocationUpdateListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        /* location updates are ignored while this flag is set */
        if (activity.locationUpdatesStopped) {
            return;
        }
        // Declination needs a fix under a day old (86,400,000 ms), accurate to 100,000 m (100 km),
        // and the manual declination flag unset; a manual location keeps its own declination.
        if (activity.preferences.readSignedBoolean(PreferenceStore.trueNorthKey, false)) {
            if ((location.getTime() > System.currentTimeMillis() - (24 * 60 * 60 * 1000)) && (location.getAccuracy() <= 100 * 1000) &&
                    !activity.preferences.readSignedBoolean(PreferenceStore.manualDeclinationKey, false)) {
                // Altitude 0 and the current time are passed, so the value is for sea level now,
                // not for when the fix was taken.
                activity.magneticDeclination = new GeomagneticField((float)location.getLatitude(), (float)location.getLongitude(), 0f, System.currentTimeMillis()).getDeclination();
                activity.trueNorthAcquired = true;
                activity.orientationUpdater.setBearingOffset(activity.magneticDeclination);
                if (activity.horizontalMode) {
                    ((ImageView)activity.findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired_rot90);
                }
                else {
                    ((ImageView) activity.findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired);
                }
            }
        }
        else {
            // Without true north, the declination is reset to 0 on every fix.
            activity.magneticDeclination = 0f;
        }
        if (activity.preferences.readSignedBoolean(PreferenceStore.geotaggingKey, false)) {
            /* only use location fixes that are less than a minute old and
             * which are accurate better than +/- 100m */
            if (location.getTime() > (System.currentTimeMillis() - 60000)
                    && location.getAccuracy() <= 100) {
                activity.longitude = (float) location.getLongitude();
                activity.latitude = (float) location.getLatitude();
                if (location.hasAltitude()) {
                    activity.altitude = (float) location.getAltitude();
                }
                else {
                    // NaN marks an unknown altitude; PhotoProcessTask leaves out the elevation
                    // line when it finds NaN.
                    activity.altitude = Float.NaN;
                }
                activity.refreshLocation();
                /* stop checking for location updates for the next 30 seconds */
                activity.stopLocationUpdates(30000);
            }
        }
        else {
            // The activity is still refreshed with whatever position values it already holds.
            activity.refreshLocation();
            /* geotagging is turned off, so there is no need to keep
             * retrieving new position fixes; disable listening for
             * location updates for about a day */
            activity.stopLocationUpdates(24 * 60 * 60 * 1000);
        }
    }
}
