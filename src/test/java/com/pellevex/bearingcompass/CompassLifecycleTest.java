/*
 * Drives MainActivity through whole lifecycles in Robolectric on a 640x360 dp landscape screen,
 * setting stored preferences beforehand and reading them back afterwards. Each test prepares the
 * device or a camera first and then starts the compass one or more times in turn, so values
 * written by one start are what the next start reads. The helpers read ShadowLog and the latest
 * dialog, which every start within a test shares.
 */
package com.pellevex.bearingcompass;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.pellevex.bearingcompass.PreferenceStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/**
 * ManagedDialogShadow makes showDialog create each dialog before preparing it, so the dialogs
 * these tests click have their buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class CompassLifecycleTest {
    /**
     * True once any message logged under the Ads tag contains "interstitial"; earlier entries stay
     * in the log until it is cleared.
     */
    private static boolean adShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.contains("interstitial")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails unless the newest dialog is showing and its title begins with the given string; a
     * prefix match lets a title carry extra text after it.
     */
    private static AlertDialog shown(int titleId) {
        AlertDialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith(TestSupport.context().getString(titleId)));
        return dialog;
    }

    /**
     * Pressing OK on that dialog must leave the activity finishing.
     */
    private static void okEndsScreen(MainActivity activity, int titleId) {
        TestSupport.click(shown(titleId), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** The unpaid inventory turns a stale pro flag off and stores the price; a valid promo code keeps pro. */
    @Test
    public void storeCheckSetsProFlagAndPrice() {
        TestSupport.prepareDevice(false);
        PreferenceStore prefs = TestSupport.prefs();
        // Writing true first means the false read back below can only come from the store check,
        // since that read's default is true.
        prefs.writeSignedBoolean(proVersionKey, true);
        TestSupport.startCompass().pause().stop().destroy();
        assertFalse(prefs.readSignedBoolean(proVersionKey, true));
        assertEquals("US$1.99", prefs.getString(priceUpgradeKey, null));
        TestSupport.makePro();
        TestSupport.startCompass();
        assertTrue(prefs.readSignedBoolean(proVersionKey, false));
    }

    /** The 9th visit asks: later records the week; ten visits and a week on, yes opens the store page and stops asking. */
    @Test
    public void reviewPromptLaterWaitsYesOpensStore() throws Exception {
        TestSupport.prepareDevice(false);
        PreferenceStore prefs = TestSupport.prefs();
        // With eight visits already stored, this start is the one expected to ask.
        prefs.putInt(nbVisitsKey, 8);
        ActivityController<MainActivity> first = TestSupport.startCompass();
        AlertDialog ask = shown(R.string.your_feedback);
        TestSupport.previewSurfaceChanged(first.get());
        TestSupport.screenshot(first.get(), "compass_feedback");
        // Later, the negative button, stores the current week of the year and a feedback delay of
        // 1.
        TestSupport.click(ask, BUTTON_NEGATIVE);
        int week = new GregorianCalendar().get(Calendar.WEEK_OF_YEAR);
        assertEquals(week, prefs.getInt(lastFeedbackDateKey, 0));
        assertEquals(1, prefs.getInt(feedbackDelayKey, 0));
        first.pause().stop().destroy();
        // Ten more visits and a last-feedback week set one back make the next start ask again.
        prefs.putInt(nbVisitsKey, 18);
        prefs.putInt(lastFeedbackDateKey, week - 1);
        MainActivity activity = TestSupport.startCompass().get();
        TestSupport.click(shown(R.string.your_feedback), BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes launches a view intent on the market URI for this package and turns asking off.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(prefs.getBoolean(askFeedbackKey, true));
    }

    /** Back: a free user gets the ad interstitial, a pro user none; the screen closes. */
    @Test
    public void backShowsInterstitialToFreeUserThenCloses() {
        TestSupport.prepareDevice(false);
        MainActivity activity = TestSupport.startCompass().get();
        activity.onBackPressed();
        assertTrue(adShown());
        assertTrue(activity.isFinishing());
        // Clearing the log keeps the free run's interstitial message from satisfying the pro run's
        // check.
        ShadowLog.clear();
        TestSupport.makePro();
        activity = TestSupport.startCompass().get();
        activity.onBackPressed();
        assertFalse(adShown());
        assertTrue(activity.isFinishing());
    }

    /** Missing sensors, then a camera that can't be opened: each error dialog's OK ends the screen. */
    @Test
    public void errorDialogsEndScreenAfterOk() {
        // Before prepareDevice runs, a back camera and detected fields of view are supplied, and
        // the start is expected to stop at the missing-sensors error.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        TestSupport.prefs().putFloat(hfovDetectedKey, 60f);
        TestSupport.prefs().putFloat(vfovDetectedKey, 45f);
        okEndsScreen(TestSupport.startCompass().get(), R.string.no_sensors_error);
        // Then the device is prepared and the camera removed, so the start is expected to fail at
        // the camera instead.
        TestSupport.prepareDevice(false);
        ShadowCamera.clearCameraInfo();
        okEndsScreen(TestSupport.startCompass().get(), R.string.camera_error);
    }
}
