/*
 * Covers the true north button on MainActivity: a free user's upgrade prompt, then, for a pro
 * user, how manual coordinates or a device location set the declination added to the bearing.
 * shownOffset sends ten rounds of readings and subtracts the sensor azimuth from the overlay's
 * targetBearing; the difference is the correction applied. GeomagneticField at sea level and the
 * current time gives the expected value. Each tap toggles true north, so every assertion depends
 * on the order of taps and preference changes.
 */
package com.pellevex.bearingcompass;

import static android.content.DialogInterface.*;
import static com.pellevex.bearingcompass.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.*;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class TrueNorthTest {
    private MainActivity activity;

    private void tap() {
        activity.findViewById(R.id.main_activity_true_north_status).performClick();
    }

    /**
     * The drawable resource the status image was created from tells whether true north is on or
     * off.
     */
    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.main_activity_true_north_status)).getDrawable()).getCreatedFromResId();
    }

    private float shownOffset() {
        feed(new float[] {0f, 0f, 9.81f}, new float[] {20f, 30f, -40f}, 10);
        // targetBearing is private to the overlay and is read by reflection.
        return (Float) ReflectionHelpers.getField(activity.overlay, "targetBearing") - activity.orientationUpdater.sensor.getAzimuth();
    }

    private static float declination(float lat, float lon) {
        // Altitude 0 and the current time; the 0.01 tolerance below needs the activity to get
        // within that of this value.
        return new GeomagneticField(lat, lon, 0f, System.currentTimeMillis()).getDeclination();
    }

    /** Free: later closes, yes opens the upgrade screen. Pro: manual, then fix declination offsets the bearing. */
    @Test
    public void trueNorthButton() throws Exception {
        prepareDevice(false);
        activity = startCompass().get();
        previewSurfaceChanged(activity);
        tap();
        // For a free user the tap opens the true north dialog instead of switching it on.
        assertTrue(String.valueOf(shadowOf(latestDialog()).getTitle()).startsWith(activity.getString(R.string.true_north_on)));
        click(latestDialog(), BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        // The negative button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap();
        click(latestDialog(), BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        makePro();
        // Manual coordinates apply when the manual flag is on at the time of the tap.
        prefs().putBoolean(PreferenceStore.manualDeclinationKey, true);
        prefs().putFloat(PreferenceStore.latForDeclinationKey, 61.2f);
        prefs().putFloat(PreferenceStore.longForDeclinationKey, -149.9f);
        tap();
        assertEquals(declination(61.2f, -149.9f), shownOffset(), 0.01f);
        assertEquals(R.drawable.true_north_acquired_rot90, icon());
        // A second tap switches true north off, so the offset goes back to 0.
        tap();
        assertEquals(0f, shownOffset(), 0.01f);
        assertEquals(R.drawable.true_north_off_rot90, icon());
        // With manual off, the next tap takes the last known gps location.
        prefs().putBoolean(PreferenceStore.manualDeclinationKey, false);
        Location fix = new Location("gps");
        fix.setLatitude(-34.0);
        fix.setLongitude(18.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        tap();
        assertEquals(declination(-34f, 18.5f), shownOffset(), 0.01f);
        assertEquals(R.drawable.true_north_acquired_rot90, icon());
    }

    /** A manual location counts with true north on, for the declination alone; else a coming fix gives it. */
    @Test
    public void manualLocationGivesTheDeclinationAlone() {
        prepareDevice(false);
        makePro();
        prefs().putBoolean(PreferenceStore.geotaggingKey, true);
        prefs().putBoolean(PreferenceStore.manualDeclinationKey, true);
        prefs().putFloat(PreferenceStore.latForDeclinationKey, 61.2f);
        prefs().putFloat(PreferenceStore.longForDeclinationKey, -149.9f);
        activity = startCompass().get();
        // Manual coordinates at start-up do not switch true north on, even with geotagging on, so
        // no offset is applied.
        assertFalse(activity.trueNorthAcquired);
        assertEquals(0f, shownOffset(), 0.01f);
        prefs().putBoolean(PreferenceStore.manualDeclinationKey, false);
        // With manual off, the tap switches true north on and waits for a location.
        tap();
        Location fix = new Location("gps");
        fix.setLatitude(-34.0);
        fix.setLongitude(18.5);
        // Even at 500 m accuracy the location supplies the declination.
        fix.setAccuracy(500f);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the location to registered listeners, unlike
        // setLastKnownLocation.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertEquals(declination(-34f, 18.5f), shownOffset(), 0.01f);
        prefs().putBoolean(PreferenceStore.manualDeclinationKey, true);
        fix.setAccuracy(10f);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        // Off, then on again, so the manual declination is taken afresh.
        tap();
        tap();
        assertEquals(declination(61.2f, -149.9f), shownOffset(), 0.01f);
        // latitude still holds the device location's -34, so the manual coordinates set only the
        // declination, not the stored position.
        assertEquals(-34f, activity.latitude, 1e-4f);
    }
}
