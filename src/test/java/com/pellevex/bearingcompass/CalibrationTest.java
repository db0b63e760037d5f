/*
 * Robolectric tests of the horizontal field-of-view calibration screen in a landscape 640 by 360
 * dp configuration. The start helper prepares the device, fixes the camera resolution and calls
 * the preview's surface callback by hand so that the preview is sized. The tests then feed
 * accelerometer and magnetometer readings through TestSupport, press the shutter for the left and
 * right marks, and check the saved user value, both error dialog buttons, the sensor icon for each
 * accuracy and the case with no camera.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.*;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class CalibrationTest {
	/**
	 * Gravity along z only, so the device lies flat and the heading depends only on the field's x
	 * and y parts.
	 */
	private static final float[] FLAT = {0f, 0f, 9.81f};

	/** Focus, sensor icon by accuracy, and a 90 degree turn from left to right, across a pause, saved as user value. */
	@Test
	public void turnBetweenLeftAndRightIsSavedAsUserFov() throws Exception {
		HFovCalibrateActivity a = start();
		TestSupport.screenshot(a, "calibration");
		a.findViewById(R.id.hfov_calibrate_activity_focus).performClick();
		// The focus button must make the activity's camera ask for auto-focus.
		assertTrue(shadowOf(ReflectionHelpers.<Camera>getField(a, "camera")).hasRequestedAutoFocus());
		// Pairs of accuracy level and the drawable expected for it, stepped through two at a time.
		int[] cases = {SensorManager.SENSOR_STATUS_ACCURACY_LOW, R.drawable.sensor_red, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM,
				R.drawable.sensor_orange, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, R.drawable.sensor_green};
		for (int i = 0; i < cases.length; i += 2) {
			a.orientationListener.onAccuracyChanged(TestSupport.magnetometer, cases[i]);
			ImageView status = a.findViewById(R.id.hfov_calibrate_activity_sensor_status);
			assertEquals(cases[i + 1], shadowOf(status.getDrawable()).getCreatedFromResId());
		}
		// With the device flat, the field's horizontal part (20, 30) gives the heading taken for
		// the first mark.
		TestSupport.feed(FLAT, new float[] {20f, 30f, -40f}, 60);
		View shutter = a.findViewById(R.id.hfov_calibrate_activity_shutter);
		shutter.performClick();
		// After the first mark, the right arrow shows to ask for the second.
		assertEquals(View.VISIBLE, a.findViewById(R.id.hfov_calibrate_activity_arrow_right).getVisibility());
		// A pause and resume between the two marks must not lose the first mark.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		// (20, 30) turned by 90 degrees gives (30, -20), so the saved angle should be 90, within
		// half a degree.
		TestSupport.feed(FLAT, new float[] {30f, -20f, -40f}, 60);
		shutter.performClick();
		assertEquals(a.getString(R.string.fov_calibration_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(90f, TestSupport.prefs().getFloat("hfov_user_set", 0f), 0.5f);
		// A successful calibration closes the screen.
		assertTrue(a.isFinishing());
	}

	/** Once the preview has its size, the controls show, the arrows at the view's two edges. */
	@Test
	public void controlsShowOnceThePreviewHasItsSize() {
		HFovCalibrateActivity a = start();
		for (int id : new int[] {R.id.hfov_calibrate_activity_shutter, R.id.hfov_calibrate_activity_focus,
				R.id.hfov_calibrate_activity_sensor_status, R.id.hfov_calibrate_activity_arrow_left}) {
			assertTrue(a.findViewById(id).getHeight() > 0);
		}
		// The left arrow sits at the left edge, and the right arrow's right edge lines up with the
		// view finder's right edge.
		assertEquals(0, a.findViewById(R.id.hfov_calibrate_activity_arrow_left).getLeft());
		assertEquals(a.findViewById(R.id.hfov_calibrate_activity_viewFinder).getRight(),
				a.findViewById(R.id.hfov_calibrate_activity_arrow_right).getRight());
	}

	/** No turn, then a 270 degree one, are outside 1..180: the error dialog offers retry, then cancel. */
	@Test
	public void turnOutsideTheRangeShowsTheErrorDialog() {
		HFovCalibrateActivity a = start();
		// The first click marks, and a second click with the same field gives a turn of 0, below
		// the lower limit of 1.
		TestSupport.feed(FLAT, new float[] {20f, 30f, -40f}, 20);
		View shutter = a.findViewById(R.id.hfov_calibrate_activity_shutter);
		shutter.performClick();
		shutter.performClick();
		AlertDialog dialog = TestSupport.latestDialog();
		assertEquals(a.getString(R.string.fov_calibration_error), shadowOf(dialog).getTitle());
		// Retry goes back to the left mark, shown by its arrow again.
		TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.hfov_calibrate_activity_arrow_left).getVisibility());
		shutter.performClick();
		// (-30, 20) lies 90 degrees from (20, 30) in the other direction from the successful test,
		// which this test expects to read as 270, above the 180 limit.
		TestSupport.feed(FLAT, new float[] {-30f, 20f, -40f}, 60);
		shutter.performClick();
		// The dialog object from the first error is showing again for the second.
		assertTrue(dialog.isShowing());
		TestSupport.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		// Cancelling finishes the screen without storing a user value, so the 0 default is read.
		assertEquals(0f, TestSupport.prefs().getFloat("hfov_user_set", 0f), 0f);
	}

	@Test
	public void noCameraShowsTheErrorDialogWhoseOkFinishes() {
		// Unlike start(), the device is not prepared, which the test expects to leave no camera
		// and bring up the camera error dialog.
		TestSupport.prefs().putString("cam_res", "640x480");
		HFovCalibrateActivity a = Robolectric.buildActivity(HFovCalibrateActivity.class).setup().get();
		assertEquals(a.getString(R.string.camera_error), shadowOf(TestSupport.latestDialog()).getTitle());
		TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	private static HFovCalibrateActivity start() {
		TestSupport.prepareDevice(false);
		TestSupport.prefs().putString("cam_res", "640x480");
		HFovCalibrateActivity a = Robolectric.buildActivity(HFovCalibrateActivity.class).setup().get();
		CameraPreview preview = (CameraPreview) ((ViewGroup) a.findViewById(R.id.hfov_calibrate_activity_viewFinder)).getChildAt(0);
		// Calls surfaceChanged by hand with the preview's own size, which
		// controlsShowOnceThePreviewHasItsSize relies on to find the controls laid out.
		preview.surfaceChanged(((SurfaceView) preview.getChildAt(0)).getHolder(), 0, preview.getWidth(), preview.getHeight());
		TestSupport.idle(50);
		return a;
	}
}
