/*
 * Checks how CameraPreview picks a preview size from the camera's supported list for a given
 * layout size. The preview's listener copies the four reported numbers, layout width and height
 * and then preview width and height, into a shared array. previewFor measures the preview exactly,
 * fires surfaceChanged and returns a copy of that array.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class CameraPreviewTest {
    /**
     * Written by the preview's callback; previewFor clones it so each call's result stays
     * separate.
     */
    private final int[] reported = new int[4];

    private int[] previewFor(CameraPreview preview, int width, int height) {
        preview.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        preview.surfaceChanged(((SurfaceView) preview.getChildAt(0)).getHolder(), 0, width, height);
        return reported.clone();
    }

    /** The closest height among sizes of the layout's ratio wins; with none of that ratio, the closest height overall. */
    @Test
    public void previewSizeFollowsRatioThenHeight() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Starts the shadow's size list so that only the four sizes added below are offered.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(parameters).addSupportedPreviewSize(1280, 960);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(),
                (w, h, pw, ph) -> System.arraycopy(new int[] {w, h, pw, ph}, 0, reported, 0, 4));
        preview.setCamera(camera);
        // 1700 by 960 is about 1.77, the 16:9 shape of 1280x720 and 1920x1080; of those two, 1080
        // lies 120 from 960 and 720 lies 240, so 1920x1080 wins.
        assertArrayEquals(new int[] {1700, 960, 1920, 1080}, previewFor(preview, 1700, 960));
        // 1500 by 500 is 3:1, which no size matches, so the closest height overall wins: 480 lies
        // 20 from 500.
        assertArrayEquals(new int[] {1500, 500, 640, 480}, previewFor(preview, 1500, 500));
    }
}
