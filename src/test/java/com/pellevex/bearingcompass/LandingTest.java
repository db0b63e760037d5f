/*
 * Runs LandingActivity, which shows the terms and then opens MainActivity, and checks what it
 * stores, logs and starts. Each start goes through setup and an idle of the main looper.
 * ShadowLog, the list of shown dialogs and the stored preferences carry over between starts in one
 * test, so later starts see what earlier ones left. Analytics hits and the upsell are checked
 * through log messages under their tags.
 */
package com.pellevex.bearingcompass;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.pellevex.bearingcompass.PreferenceStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class LandingTest {
    /**
     * GAv4 messages are made loggable at verbose level so hit messages reach ShadowLog for the
     * checks.
     */
    @Before
    public void logHits() {
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
    }

    private static LandingActivity start() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Idling here means tasks posted during setup have run before the test looks.
        TestSupport.idle(0);
        return activity;
    }

    /**
     * Any message under the tag that contains the text counts; an empty text matches any message,
     * so asserting false on it means nothing was logged under that tag.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String started(LandingActivity activity) {
        // Takes the next started intent off the shadow's queue, so each call returns a later one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Terms until accepted (free user: settings off, reported free); OK opens the compass; later starts skip them. */
    @Test
    public void termsShowUntilAcceptedThenCompassOpens() throws Exception {
        PreferenceStore prefs = TestSupport.prefs();
        prefs.putBoolean(geotaggingKey, true);
        prefs.putBoolean(trueNorthKey, true);
        start();
        // Cancelling leaves the terms unaccepted, so the next start must show them again.
        TestSupport.latestDialog().cancel();
        LandingActivity landing = start();
        AlertDialog terms = TestSupport.latestDialog();
        assertTrue(terms.isShowing());
        assertEquals(landing.getString(R.string.t_and_cs), shadowOf(terms).getTitle());
        assertFalse(prefs.getBoolean(geotaggingKey, true));
        assertFalse(prefs.getBoolean(trueNorthKey, true));
        assertTrue(TestSupport.hitSent("ea=false, ec=Pro version"));
        TestSupport.screenshot(landing, "landing_terms");
        TestSupport.click(terms, BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(termsAcceptedKey, false));
        assertEquals(MainActivity.class.getName(), started(landing));
        LandingActivity again = start();
        // Two dialogs were shown, one by each earlier start; the third start shows none and goes
        // straight on.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }

    /** A free user without the partner app: the upsell counts the visit and is asked to show. */
    @Test
    public void upsellCountsVisitAndShows() {
        start();
        // The upsell counts visits in its own preferences file, under the key "bearingcompass".
        assertEquals(1, TestSupport.context().getSharedPreferences("interstitial_ads", 0).getInt("bearingcompass", 0));
        assertTrue(logged("InterstitialAds", "after 1 visits"));
    }

    /** No upsell with the partner app installed, nor for a pro user, whose settings stay and who is reported pro. */
    @Test
    public void noUpsellWithPartnerAppOrPro() throws Exception {
        PackageInfo partner = new PackageInfo();
        // Installing a package of this name is what the test treats as the partner app being
        // present.
        partner.packageName = "com.appgratis";
        shadowOf(TestSupport.context().getPackageManager()).installPackage(partner);
        start();
        assertFalse(logged("InterstitialAds", ""));
        shadowOf(TestSupport.context().getPackageManager()).deletePackage("com.appgratis");
        TestSupport.makePro();
        // Geotagging is turned on before the pro start so the check below shows that a pro user's
        // setting is kept.
        TestSupport.prefs().putBoolean(geotaggingKey, true);
        start();
        assertFalse(logged("InterstitialAds", ""));
        assertTrue(TestSupport.hitSent("ea=true, ec=Pro version"));
        assertTrue(TestSupport.prefs().getBoolean(geotaggingKey, false));
    }
}
