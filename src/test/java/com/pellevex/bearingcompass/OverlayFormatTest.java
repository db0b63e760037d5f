/*
 * Renders OverlayView onto a Canvas that records every drawText string instead of drawing it, and
 * checks the pitch, roll and bearing text in degrees, mils and degrees-minutes. The style, unit
 * and pitch preferences are written before the view is constructed.
 */
package com.pellevex.bearingcompass;

import static com.pellevex.bearingcompass.PreferenceStore.*;
import static com.pellevex.bearingcompass.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.graphics.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class OverlayFormatTest {
    @Test
    public void readoutShowsEachUnit() {
        // The list is in drawing order: pitch, roll, bearing. Pitch 10.25 shows as -10, and
        // bearing -10.5 wraps to 349.5 and is cut to 349.
        assertEquals(Arrays.asList("-10", "-5", "349"), readout(degValue));
        // 6400 mils to the turn: 10.25° × 6400/360 ≈ 182.2 gives -182, -5.5° ≈ -97.8 gives -97,
        // 349.5° ≈ 6213.3 gives 6213, so fractions are cut toward zero.
        assertEquals(Arrays.asList("-182", "-97", "6213"), readout(milValue));
        // Only roll and bearing are compared here; half a degree becomes 30'.
        assertEquals(Arrays.asList("-5\u00b030'", "349\u00b030'"), readout(degMinValue).subList(1, 3));
    }

    /** Pitch keeps in degrees-minutes the sign it shows in degrees and mils. */
    @Test
    public void pitchKeepsItsSignInDegreesMinutes() {
        assertEquals("-10\u00b015'", readout(degMinValue).get(0));
    }

    private static List<String> readout(String unit) {
        prefs().putString(compassStyleKey, largeViewFinderKey);
        prefs().putString(bearingUnitKey, unit);
        prefs().putBoolean(displayPitchKey, true);
        var o = new OverlayView(context());
        // Landscape mode and a 640 by 360 size match the test qualifier and the bitmap drawn into
        // below.
        o.setHMode(false);
        o.setSize(640, 360);
        o.setBearing(-10.5f);
        o.setPitch(10.25f);
        o.setRoll(-5.5f);
        var out = new ArrayList<String>();
        // Only the four-argument drawText is overridden, so text sent through any other overload
        // is not collected.
        o.draw(new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String s, float x, float y, Paint p) { out.add(s); }
        });
        return out;
    }
}
