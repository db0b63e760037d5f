/*
 * Drives MainActivity through Robolectric with synthetic touches and sensor feeds. One group
 * checks that dragging the dial turns a picked background image by the knob's turn, that the lock
 * holds it and that its angle carries over to a new start. Another pinches to zoom the camera and
 * measures the compass tape from where its numbers are drawn. The rest cover the focus button and
 * the sensor status icon. Helpers build multi-pointer events, read a view's drawable id and drag
 * the knob, pausing before they read the saved angle.
 */
package com.pellevex.bearingcompass;

import static android.hardware.SensorManager.*;
import static android.view.MotionEvent.*;
import static com.pellevex.bearingcompass.PreferenceStore.*;
import static com.pellevex.bearingcompass.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class CompassControlsTest {
    /**
     * Gravity along the x axis, used for the upright pose.
     */
    private static final float[] UPRIGHT = {9.81f, 0f, 0f};
    private static final float[] FIELD = {20f, 30f, -40f};

    /** A drag on a turned dial turns the image by the drag unless locked; angle and lock are saved; the image fills its layout. */
    @Test
    public void dialDragTurnsTheImageUnlessLocked() throws Exception {
        prepareDevice(false);
        // A first run without an image, only to turn the bezel and save the knob angle.
        var bare = startCompass();
        drag(bare);
        bare.stop().destroy();
        float bezel = prefs().getFloat(knobAngleKey, 0f);
        // The bare drag must turn the knob noticeably, so that the later checks compare distinct
        // angles.
        assertTrue(bezel > 10f);
        var c = startWithImage();
        var a = c.get();
        float turned = drag(c);
        // BackgroundImageView starts its offset at the image angle minus the saved knob angle, so
        // the image angle becomes the new knob angle minus the old one; with the bezel at 20 and
        // the knob at 35, the image is at 15.
        assertEquals(prefs().getFloat(knobAngleKey, 0f) - bezel, turned, 0.01f);
        c.resume();
        // The image's lock icon checked below is expected to come from this button in image mode.
        a.findViewById(R.id.main_activity_focus_or_lock).performClick();
        // Locked, a further drag leaves the saved image angle where it was.
        assertEquals(turned, drag(c), 0.01f);
        c.resume();
        idle(100);
        assertEquals(R.drawable.locked, icon(a, R.id.main_activity_focus_or_lock));
        screenshot(a, "compass_image");
        // Laid out at 320 by 180 with an offset, the image view must still sit at 0,0 in its
        // parent and fill it.
        a.viewFinder.layout(10, 20, 330, 200);
        View image = ((OverlayLayout) a.viewFinder).getImageView();
        assertEquals("0 0 320 180", image.getLeft() + " " + image.getTop() + " " + image.getRight() + " " + image.getBottom());
    }

    /** On a new start the image turns on from where the bezel left it. */
    @Test
    public void aNewStartKeepsTheImageWithTheBezel() throws Exception {
        prepareDevice(false);
        var c = startWithImage();
        float turned = drag(c);
        c.stop().destroy();
        // The second start reads the saved offset, so its drag adds the same turn again, giving
        // twice the first.
        assertEquals(2 * turned, drag(startCompass()), 0.1f);
    }

    private ActivityController<MainActivity> startWithImage() throws Exception {
        // A solid blue 640 by 360 PNG in a temp file, handed over as a file URI that the view
        // opens through the content resolver.
        var image = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        var file = File.createTempFile("back", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs().putString(plateCompassBackKey, plateCompassBackImgKey);
        prefs().putString(plateCompassBackImagePathKey, Uri.fromFile(file).toString());
        return startCompass();
    }

    private float drag(ActivityController<MainActivity> c) {
        View o = c.get().overlay;
        // Down and a first move at the same point set the start; the next move goes 30 pixels
        // right and 5 down.
        touch(o, ACTION_DOWN, 461, 80);
        touch(o, ACTION_MOVE, 461, 80);
        touch(o, ACTION_MOVE, 491, 85);
        // The angle is read only after this pause, which the test relies on to save the view
        // state.
        c.pause();
        return prefs().getFloat(plateCompassBackRAKey, 0f);
    }

    @Test
    public void pinchZoomsTheCameraAndNarrowsTheTape() {
        var a = pinch(50f);
        // The fingers go from 200 to 400 pixels apart, a 2x spread, which lands on zoom index 1,
        // the 200 ratio.
        assertEquals(1, a.camera.getParameters().getZoom());
        // Starting from 50 degrees, a 2x zoom narrows the tape below 45.
        assertTrue(range(a.overlay) < 45f);
    }

    /** Zoomed 2x, the tape spans what a 60 degree lens sees: 2 atan(tan(30) / 2) = 32.2 degrees. */
    @Test
    public void zoomedTapeSpansWhatTheCameraSees() {
        assertEquals(32.2f, range(pinch(60f).overlay), 0.1f);
    }

    private MainActivity pinch(float hfov) {
        prepareDevice(false);
        prefs().putFloat(hfovKey, hfov);
        prefs().putString(compassStyleKey, smallRulerKey);
        var params = Camera.open(0).getParameters();
        // Turns zoom on in the camera parameters, with ratios from 1x to 4x in steps of 1x.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "3");
        params.set("zoom-ratios", "100,200,300,400");
        var a = startCompass().get();
        feed(UPRIGHT, FIELD, 20);
        shadowOf(a.camera).invokeAutoFocusCallback(true, a.camera);
        View o = a.overlay;
        touch(o, ACTION_DOWN, 220, 180);
        // Second pointer down: pointer index 1 is shifted into the action's index bits.
        touch(o, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 220, 180, 420, 180);
        // Two moves spread the fingers from 200 to 300 and then 400 pixels apart.
        touch(o, ACTION_MOVE, 170, 180, 470, 180);
        touch(o, ACTION_MOVE, 120, 180, 520, 180);
        return a;
    }

    private static float range(View o) {
        var xs = new ArrayList<Float>();
        o.draw(new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)) {
            // Only number labels are collected, by their x positions.
            @Override public void drawText(String s, float x, float y, Paint p) { if (s.matches("\\d+")) xs.add(x); }
        });
        // 6400 divided by the gap equals 640 times 10 divided by the gap, so when neighbouring
        // labels are 10 degrees apart this gives the degrees across the 640 pixel width; a 200
        // pixel gap gives 32.
        return 6400f / (xs.get(1) - xs.get(0));
    }

    /** Focus starts an auto-focus cycle, ended by its callback; a camera without one is not asked. */
    @Test
    public void focusButtonStartsAnAutoFocusCycle() {
        prepareDevice(false);
        var c = startCompass();
        var a = c.get();
        previewSurfaceChanged(a);
        var camera = a.camera;
        // Nothing asks for auto-focus before the button is pressed.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        a.findViewById(R.id.main_activity_focus_or_lock).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // The callback ends the cycle and clears the flag.
        assertFalse(a.autoFocusing);
        // After this, only fixed focus is listed, and the camera in use after the resume must not
        // be asked for auto-focus.
        camera.getParameters().set("focus-mode-values", "fixed");
        c.pause().resume();
        a.focusClicked(null);
        assertFalse(shadowOf(a.camera).hasRequestedAutoFocus());
    }

    /** The icon is red, orange or green by accuracy; a tap says which in a toast. */
    @Test
    public void sensorStatusFollowsAccuracy() {
        prepareDevice(false);
        var a = startCompass().get();
        // Each row holds the reported accuracy, the expected icon and the expected toast text.
        int[][] cases = {{SENSOR_STATUS_UNRELIABLE, R.drawable.sensor_red_rot90, R.string.sensor_accuracy_low},
                {SENSOR_STATUS_ACCURACY_LOW, R.drawable.sensor_orange_rot90, R.string.sensor_accuracy_medium},
                {SENSOR_STATUS_ACCURACY_HIGH, R.drawable.sensor_green_rot90, R.string.sensor_accuracy_high}};
        for (int[] c : cases) {
            // The first registered sensor listener receives the accuracy change.
            shadowOf(sensorManager()).getListeners().get(0).onAccuracyChanged(magnetometer, c[0]);
            assertEquals(c[1], icon(a, R.id.main_activity_sensor_status));
            a.sensorStatusClicked(null);
            assertEquals(a.getString(c[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, int action, float... xy) {
        // Arguments are x, y pairs, one per pointer, and each pointer's id equals its index.
        int n = xy.length / 2;
        var props = new PointerProperties[n];
        var coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new PointerProperties()).id = i;
            (coords[i] = new PointerCoords()).x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, meta and button state 0, precision 1 in x and y, and device,
        // edge flags, source and flags all 0.
        view.dispatchTouchEvent(obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
