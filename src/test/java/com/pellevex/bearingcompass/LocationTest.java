/*
 * Checks location use in two ways: through MainActivity with geotagging on, driving the shadow
 * LocationManager's providers, fixes and clock, and through LocationHelper directly, picking among
 * last known fixes. fix builds a gps Location of the given accuracy whose time lies age
 * milliseconds in the past, and later moves the system clock forward so timed rereads can be
 * stepped through.
 */
package com.pellevex.bearingcompass;

import static com.pellevex.bearingcompass.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.location.*;
import android.provider.Settings;
import android.view.ViewGroup;

import com.pellevex.util.LocationHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class LocationTest {
    private static ShadowLocationManager manager() {
        return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(float accuracy, long age, double lat) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis() - age);
        return fix;
    }

    /**
     * The clock is moved first so that the idle which follows runs tasks that have come due.
     */
    private static void later(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        idle(0);
    }

    /** No provider: settings dialog, don't-ask kept. Geotagging takes fixes, rereads every 30 s. */
    @Test
    public void geotagging() throws Exception {
        prepareDevice(false);
        prefs().putBoolean(PreferenceStore.geotaggingKey, true);
        manager().setProviderEnabled("gps", false);
        var controller = startCompass();
        var activity = controller.get();
        assertEquals(activity.getString(R.string.nolocprov_dialog_title), shadowOf(latestDialog()).getTitle().toString());
        ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(prefs().getBoolean(PreferenceStore.locProviderNoAskKey, false));
        // With don't-ask stored, resuming while the provider is still off shows no dialog.
        controller.pause().resume();
        assertFalse(latestDialog().isShowing());
        manager().setProviderEnabled("gps", true);
        controller.pause().resume();
        assertFalse(manager().getLocationUpdateListeners().isEmpty());
        manager().simulateLocation(fix(10f, 0, 48.86));
        idle(0);
        assertEquals(48.86f, activity.latitude, 1e-4f);
        // A single fix is enough: after it, no location listener remains registered.
        assertTrue(manager().getLocationUpdateListeners().isEmpty());
        manager().setLastKnownLocation("gps", fix(5f, 0, 50.0));
        // The last known fix of 50.0 is picked up only once 30 s have passed; at 29 s the latitude
        // is still 48.86.
        later(29_000);
        assertEquals(48.86f, activity.latitude, 1e-4f);
        later(1_000);
        assertEquals(50.0f, activity.latitude, 1e-4f);
    }

    /** The most accurate fix within the age and accuracy limits, else none. */
    @Test
    public void bestLastFix() {
        var helper = new LocationHelper(context(), location -> { });
        helper.setMinTime(60_000);
        helper.setMinAccuracy(100f);
        // Accuracy exactly at the 100 m limit is still accepted.
        manager().setLastKnownLocation("gps", fix(100f, 0, 1));
        assertEquals(1.0, helper.getBestLastKnownLocation().getLatitude(), 0);
        manager().setLastKnownLocation("passive", fix(30f, 0, 2));
        // This 10 m fix is two minutes old, past the 60 s age limit set by setMinTime, so the 30 m
        // fix wins.
        manager().setLastKnownLocation("network", fix(10f, 120_000, 3));
        assertEquals(2.0, helper.getBestLastKnownLocation().getLatitude(), 0);
        helper.setMinTime(180_000);
        // Raising the age limit to 180 s admits the 10 m fix, the most accurate of the three.
        assertEquals(3.0, helper.getBestLastKnownLocation().getLatitude(), 0);
        helper.setMinAccuracy(5f);
        // With a 5 m limit no fix qualifies, and null is returned.
        assertNull(helper.getBestLastKnownLocation());
    }
}
