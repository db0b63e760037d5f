/*
 * Drives OrientationSensor directly with fixed accelerometer, magnetometer and optional gyroscope
 * readings, calling updateOrientation after each round, and checks when the azimuth filters start
 * and how the two modes weigh the same reading. Each azimuth call builds a fresh sensor, so no
 * filter state carries from one case to the next.
 */
package com.pellevex.bearingcompass;

import static android.hardware.Sensor.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class OrientationSensorTest {
    /** Filters start after five samples of each sensor; the two-state one follows the reading, the scalar one a third. */
    @Test
    public void filtersStartAfterFiveSamplesOfEachSensor() {
        // Four rounds without the gyroscope stay below the five-sample start, so the azimuth is
        // still its initial 0.
        assertEquals(0f, azimuth(false, 4, 0), 0f);
        // Five accelerometer and magnetometer rounds with only four gyroscope samples still give
        // 0, so the gyroscope mode needs five of every sensor.
        assertEquals(0f, azimuth(true, 5, 4), 0f);
        float twoState = azimuth(true, 5, 5);
        // With identical input, plain over gyroscope azimuth should be 1.05/3.05, about 0.344,
        // within 0.01.
        assertEquals(1.05f / 3.05f, azimuth(false, 5, 0) / twoState, 0.01f);
    }

    /**
     * samples counts accelerometer plus magnetometer rounds; gyroSamples limits gyroscope events
     * to the first rounds, so a smaller gyroSamples leaves the later rounds without one.
     */
    private static float azimuth(boolean gyroscope, int samples, int gyroSamples) {
        var sensor = new OrientationSensor(RuntimeEnvironment.getApplication(), null);
        sensor.setThreeAxis(gyroscope);
        for (int i = 0; i < samples; i++) {
            send(sensor, TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            send(sensor, TYPE_MAGNETIC_FIELD, 20f, 30f, -40f);
            if (i < gyroSamples) {
                send(sensor, TYPE_GYROSCOPE, 0f, 0f, 0f);
            }
            sensor.updateOrientation();
        }
        return sensor.getAzimuth();
    }

    private static void send(OrientationSensor sensor, int type, float... values) {
        // Calls onSensorChanged directly rather than through the SensorManager, so no listener has
        // to be registered and no timestamp is set on these events.
        sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build());
    }
}
