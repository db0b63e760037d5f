/*
 * Shared fixtures for the Robolectric tests. They set up a fake device with sensors, a back camera
 * and a stored field of view, and start MainActivity. Other helpers feed sensor readings, drive
 * the main looper, click dialogs and preferences, poll log lines and save screenshots. Sensor
 * handles and the event clock are static: prepareDevice must run before feed, and
 * prepareDevice(false) never clears a gyroscope set earlier.
 */
package com.pellevex.bearingcompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The device and the steps that the job tests share. */
final class TestSupport {
    /**
     * Set by prepareDevice; feed sends its events from these sensors.
     */
    static Sensor accelerometer;
    static Sensor magnetometer;
    /**
     * Null until prepareDevice(true); feed adds gyroscope readings only when it is set.
     */
    static Sensor gyroscope;
    /**
     * Event time in nanoseconds, starting at one second and raised 50 ms per feed round, so events
     * carry increasing timestamps.
     */
    private static long timestamp = 1_000_000_000L;

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorManager sensorManager() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    static PreferenceStore prefs() {
        return new PreferenceStore(context());
    }

    /**
     * Gives the device an accelerometer, a magnetometer, optionally a gyroscope and a back camera,
     * and the field of view that an earlier start detected (Robolectric's camera reports none).
     */
    static void prepareDevice(boolean withGyroscope) {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Registering through the shadow is what lets the app's SensorManager list these sensors.
        shadowOf(sensorManager()).addSensor(accelerometer);
        shadowOf(sensorManager()).addSensor(magnetometer);
        if (withGyroscope) {
            gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
            shadowOf(sensorManager()).addSensor(gyroscope);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing, giving the activity a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        prefs().putFloat(PreferenceStore.hfovDetectedKey, 60f);
        prefs().putFloat(PreferenceStore.vfovDetectedKey, 45f);
    }

    /** A pro user: a valid promo code is on record, which the start-up store check honours. */
    static void makePro() {
        // Both flags go through the signed call so that they read back as set when a signing key
        // is in use.
        prefs().writeSignedBoolean(PreferenceStore.validPromoCodeKey, true);
        prefs().writeSignedBoolean(PreferenceStore.proVersionKey, true);
    }

    static ActivityController<MainActivity> startCompass() {
        // setup() takes the activity through create, start, resume and becoming visible; idle(0)
        // then runs tasks posted during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller;
    }

    /** The preview surface reports its size, as Android does once the camera preview is laid out. */
    static void previewSurfaceChanged(MainActivity activity) {
        // Relies on the view finder being a CameraPreview whose first child is its SurfaceView.
        CameraPreview preview = (CameraPreview) activity.viewFinder;
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // Passes format 0 and the preview's own laid-out width and height.
        preview.surfaceChanged(surface.getHolder(), 0, preview.getWidth(), preview.getHeight());
        idle(0);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; 0 runs only
        // what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Sends matching accelerometer, magnetometer (and gyroscope) readings, 50 ms apart. */
    static void feed(float[] acceleration, float[] field, int times) {
        for (int i = 0; i < times; i++) {
            // 50 ms in nanoseconds, added before each round, so the first round after the start is
            // at 1.05 s.
            timestamp += 50_000_000L;
            send(accelerometer, acceleration);
            send(magnetometer, field);
            if (gyroscope != null) {
                send(gyroscope, new float[] {0f, 0f, 0f});
            }
            // 50 ms of looper time per round keeps posted work in step with the event clock.
            idle(50);
        }
    }

    private static void send(Sensor sensor, float[] values) {
        // Goes through the SensorManager shadow, so only listeners registered with it, such as the
        // activity's, receive the event.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(timestamp).build());
    }

    /** Whether Google Analytics was asked to deliver a hit with these fields; its worker logs each one. */
    static boolean hitSent(String fields) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about 4 s, for a matching GAv4 log line;
        // returns false on timeout instead of failing.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Hit delivery requested") && item.msg.contains(fields)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the dialog button, then runs queued main-looper work so that anything the listener
     * posted has finished.
     */
    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle(0);
    }

    /** Taps the preference's row in the list, as a user does. */
    @SuppressWarnings("deprecation")
    static void clickPreference(PreferenceActivity activity, String key) {
        // Finds the row whose adapter item is the very Preference that findPreference returns and
        // clicks it through the list view; a key with no row clicks nothing.
        ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == activity.findPreference(key)) {
                // The row position is also passed as the row id.
                activity.getListView().performItemClick(null, i, i);
            }
        }
        idle(0);
    }

    /** Writes what the activity shows, with its open dialog, to target/screens/NAME.png. */
    static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView().getRootView();
        // Each size is at least 1, since createBitmap rejects a zero width or height, as before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog window over the activity, because it draws in its own
            // coordinates.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // A path relative to the test run's working directory.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
