package com.pellevex.bearingcompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class LiveCompassTest {
    @Test
    public void readingsTurnIntoABearingOnTheDial() throws Exception {
        TestSupport.prepareDevice(false);
        MainActivity activity = TestSupport.startCompass().get();
        assertNotNull(activity.camera);
        TestSupport.feed(new float[] {0f, 0f, 9.81f}, new float[] {20f, 30f, -40f}, 10);
        assertNotEquals(0f, activity.orientationUpdater.sensor.getAzimuth(), 0.01f);
        assertEquals(true, activity.horizontalMode);
        ImageView sensorStatus = activity.findViewById(R.id.main_activity_sensor_status);
        assertNotNull(sensorStatus);
        TestSupport.previewSurfaceChanged(activity);
        TestSupport.screenshot(activity, "compass_dial");
    }
}
