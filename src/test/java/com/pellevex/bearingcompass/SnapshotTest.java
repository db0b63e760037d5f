/*
 * Runs MainActivity's shutter path end to end under Robolectric. A free user gets an upgrade
 * dialog. A pro user gets a JPEG in the Pictures folder, carrying the overlay and EXIF date,
 * location and direction, and is then sent to an image viewer or back to the camera. Robolectric's
 * camera never delivers a picture, so snap drives the shutter and picture callbacks itself with a
 * white JPEG. Saving ends later, so await alternates main-looper time with real sleeps until a
 * dialog or toast appears. Failures are forced by putting a plain file where the folder should be.
 */
package com.pellevex.bearingcompass;

import static android.content.DialogInterface.*;
import static com.pellevex.bearingcompass.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.*;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class SnapshotTest {
    private MainActivity activity;

    /**
     * The folder the activity saves into, checked below as the saved file's parent.
     */
    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AR_Bearing_Compass");
    }

    private void start() {
        prepareDevice(false);
        var controller = startCompass();
        // Only auto focus is offered on the running camera, and the activity is then paused and
        // resumed; snap expects an autofocus request afterwards.
        shadowOf(controller.get().camera.getParameters()).setSupportedFocusModes("auto");
        activity = controller.pause().resume().get();
        idle(0);
        previewSurfaceChanged(activity);
        // Ten rounds of readings go past the five-sample start of the orientation filters, so an
        // azimuth exists before any picture.
        feed(new float[] {0f, 0f, 9.81f}, new float[] {20f, 30f, -40f}, 10);
    }

    private void shutter() {
        activity.findViewById(R.id.main_activity_shutter).performClick();
    }

    /** As a focused camera does (Robolectric's sends no JPEG): shutter, a white picture. */
    private void snap() {
        shutter();
        // The shutter must have requested autofocus before the callbacks are driven by hand.
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        var jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A real camera stops its preview after taking a picture; resumed() later checks that it
        // restarts.
        activity.camera.stopPreview();
        new ShutterFeedbackCallback(activity).onShutter();
        new PictureSaveCallback(activity).onPictureTaken(jpeg.toByteArray(), activity.camera);
    }

    /**
     * Searches every shown dialog by title, since the one wanted may not be the latest; returns
     * null if none matches.
     */
    private AlertDialog shown(int title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (activity.getString(title).contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Up to 200 rounds of 10 ms of looper time plus 20 ms of real sleep, about 4 s in real time,
     * then asserts, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private AlertDialog saved() throws Exception {
        await(() -> shown(R.string.image_saved) != null);
        return shown(R.string.image_saved);
    }

    private boolean resumed() {
        // The camera counts as back once it previews and no autofocus is in progress.
        return shadowOf(activity.camera).isPreviewing() && !activity.autoFocusing;
    }

    /** Free: upgrade dialog. Pro: JPEG with overlay and EXIF; a viewer (none: camera back). */
    @Test
    public void snapshot() throws Exception {
        prefs().putBoolean(PreferenceStore.geotaggingKey, true);
        Location fix = new Location("gps");
        fix.setLatitude(48.8584);
        fix.setLongitude(-2.2945);
        fix.setTime(System.currentTimeMillis());
        // The last known gps location is what the geotag is expected to use.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        start();
        shutter();
        // As a free user the shutter opens the recording snapshots dialog; the negative button
        // dismisses it.
        assertTrue(String.valueOf(shadowOf(latestDialog()).getTitle()).startsWith(activity.getString(R.string.recording_snapshots)));
        click(latestDialog(), BUTTON_NEGATIVE);
        makePro();
        snap();
        AlertDialog saved = saved();
        screenshot(activity, "snapshot_saved");
        File file = new File(activity.imagePath);
        assertEquals(folder(), file.getParentFile());
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The centre pixel is no longer white, so the overlay was drawn onto the photo.
        assertNotEquals(Color.WHITE, image.getPixel(160, 120));
        var exif = new ExifInterface(file.getPath());
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(48.8584f, latLong[0], 1e-3f);
        assertEquals(-2.2945f, latLong[1], 1e-3f);
        // GPSImgDirection lies in 0 to 360, so the azimuth is wrapped first, for example -10
        // becomes 350, within 1 degree.
        assertEquals((activity.orientationUpdater.sensor.getAzimuth() + 360f) % 360f, exif.getAttributeDouble("GPSImgDirection", -1), 1);
        // With no image viewer installed, OK on the saved dialog returns to the camera preview.
        click(saved, BUTTON_POSITIVE);
        assertTrue(resumed());
        var viewer = new ComponentName("g", "g.V");
        var filter = IntentFilter.create(Intent.ACTION_VIEW, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Clears the first saved dialog so saved() waits for the new one.
        ShadowDialog.reset();
        snap();
        click(saved(), BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(activity.imagePath)), view.getData());
    }

    /** A failed save shows the storage dialog, not the saved one, and the camera goes on. */
    @Test
    public void failedSave() throws Exception {
        makePro();
        start();
        // A regular file where the folder should be makes saving fail.
        folder().getParentFile().mkdirs();
        assertTrue(folder().createNewFile());
        snap();
        await(() -> shown(R.string.cannot_write_to_sdcard) != null && resumed());
        // The saved dialog must not appear next to the error.
        assertNull(shown(R.string.image_saved));
    }

    /** With an image background, the screen is saved instead; a failed save says so, not saved. */
    @Test
    public void imageBackground() throws Exception {
        prefs().putString(PreferenceStore.plateCompassBackKey, PreferenceStore.plateCompassBackImgKey);
        // The background image is a packaged drawable addressed through an android.resource URI.
        prefs().putString(PreferenceStore.plateCompassBackImagePathKey, "android.resource://com.pellevex.bearingcompass/" + R.drawable.true_north_acquired);
        makePro();
        prepareDevice(false);
        activity = startCompass().get();
        idle(100);
        screenshot(activity, "snapshot_image_background");
        folder().getParentFile().mkdirs();
        assertTrue(folder().createNewFile());
        shutter();
        // Waits for both the error dialog and the orientation updater's running flag, so the
        // sensors are back after a failed save.
        await(() -> shown(R.string.cannot_write_to_sdcard) != null && ReflectionHelpers.<Boolean>getField(activity.orientationUpdater, "running"));
        // A failure shows no toast; a success in this mode shows a toast instead of the saved
        // dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(folder().delete());
        shutter();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Exactly one file exists, so the failed attempt left nothing behind.
        assertEquals(1, folder().listFiles().length);
    }

    @Test
    public void formatCoordinate() {
        // formatCoordinate is called on an instance that has not gone through the lifecycle.
        activity = new MainActivity();
        // The second argument picks N/S at 0 and E/W at 1, by sign. 48.8584 gives 48°, then 0.8584
        // × 60 = 51.5 gives 51', and the rest gives about 30.2".
        assertEquals("48°51'30.2\"N", activity.formatCoordinate(48.8584f, 0));
        assertEquals("48°51'30.2\"S", activity.formatCoordinate(-48.8584f, 0));
        assertEquals("2°17'40.2\"W", activity.formatCoordinate(-2.2945f, 1));
        // 2.0850333 gives 2°, then 0.085 × 60 = 5.1 gives 5', and the rest gives 6.12".
        assertEquals("2°5'6.12\"E", activity.formatCoordinate(2.0850333f, 1));
    }
}
