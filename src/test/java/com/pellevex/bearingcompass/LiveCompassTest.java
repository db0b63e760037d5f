/*
 * Starts MainActivity on a prepared device, feeds it accelerometer and magnetic readings through
 * TestSupport.feed, and checks what the overlay draws. The drawn helper records text, text on
 * paths and full-canvas fills as strings, so assertions compare labels and colours without reading
 * pixels. Preferences changed between feeds, or before a pause and resume, select the dial style
 * and the overlay shade.
 */
package com.pellevex.bearingcompass;

import static com.pellevex.bearingcompass.PreferenceStore.*;
import static com.pellevex.bearingcompass.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.*;
import android.view.View;
import android.widget.ImageView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class LiveCompassTest {
    /**
     * Gravity along z means the device is lying flat; UPRIGHT puts it along x instead.
     */
    private static final float[] FLAT = {0f, 0f, 9.81f};
    private static final float[] UPRIGHT = {9.81f, 0f, 0f};
    private static final float[] FIELD = {20f, 30f, -40f};

    @Test
    public void readingsTurnIntoABearingOnTheDial() throws Exception {
        prepareDevice(false);
        MainActivity activity = startCompass().get();
        assertNotNull(activity.camera);
        feed(FLAT, FIELD, 10);
        // A non-zero azimuth shows the readings reached the orientation sensor.
        assertNotEquals(0f, activity.orientationUpdater.sensor.getAzimuth(), 0.01f);
        assertEquals(true, activity.horizontalMode);
        previewSurfaceChanged(activity);
        ImageView shutter = activity.findViewById(R.id.main_activity_shutter);
        assertTrue(activity.screenHeight > 0);
        // The shutter button is capped at an eighth of the screen height, so a height of 360 gives
        // 45.
        assertEquals(activity.screenHeight / 8, shutter.getMaxHeight());
        screenshot(activity, "compass_dial");
    }

    /** Upright swaps the dial for the tape (ruler) or the readout with pitch and roll (view finder). */
    @Test
    public void turningUprightSwapsTheDialForTapeOrReadout() {
        prepareDevice(true);
        prefs().putString(compassStyleKey, smallRulerKey);
        prefs().putBoolean(displayPitchKey, true);
        var a = startCompass().get();
        var s = a.orientationUpdater.sensor;
        feed(UPRIGHT, FIELD, 20);
        assertFalse(a.horizontalMode);
        // The tape's label is the azimuth floored to a multiple of 10 and wrapped into 0..359:
        // -23.4 gives floor(-2.34) = -3, so -30, which floorMod turns into 330.
        assertTrue(drawn(a.overlay).contains("" + Math.floorMod((int) Math.floor(s.getAzimuth() / 10) * 10, 360)));
        feed(FLAT, FIELD, 10);
        assertTrue(a.horizontalMode);
        // Text on a path is marked with "~", so the flat dial draws N along a path.
        assertTrue(drawn(a.overlay).contains("~N"));
        prefs().putString(compassStyleKey, largeViewFinderKey);
        feed(UPRIGHT, FIELD, 20);
        // The readout lists pitch negated, roll, and the azimuth wrapped by adding 360 before the
        // cast and the remainder: -23.4 gives 336.6, cast to 336.
        assertEquals(Arrays.asList("" + (int) -s.getPitch(), "" + (int) s.getRoll(),
                "" + (int) (360 + s.getAzimuth()) % 360), drawn(a.overlay));
    }

    @Test
    public void eachShadeFillsTheOverlay() {
        prepareDevice(false);
        var c = startCompass();
        String[][] shades = {{lightValue, "#40ffffff"}, {mediumDarkValue, "#40000000"},
                {mediumLightValue, "#80ffffff"}, {darkValue, "#80000000"}};
        for (String[] shade : shades) {
            prefs().putString(overlayStyleKey, shade[0]);
            // Pausing and resuming makes the activity read the new shade before the overlay is
            // drawn again.
            c.pause().resume();
            // The fill is the first drawing call; toHexString gives alpha then RGB, so 0x40ffffff
            // reads 40ffffff.
            assertEquals(shade[1], drawn(c.get().overlay).get(0));
        }
    }

    /**
     * Only drawText, drawTextOnPath and drawPaint are recorded; other calls draw into the 640x360
     * bitmap as usual. An alpha below 0x10 would lose its leading zero.
     */
    private static List<String> drawn(View view) {
        var out = new ArrayList<String>();
        view.draw(new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String s, float x, float y, Paint p) { out.add(s); }
            @Override public void drawTextOnPath(String s, Path t, float h, float v, Paint p) { out.add("~" + s); }
            @Override public void drawPaint(Paint p) { out.add("#" + Integer.toHexString(p.getColor())); }
        });
        return out;
    }
}
