/*
 * Feeds both Kalman filters the same steady reading a hundred times and checks that each estimate
 * settles within 0.01 of it.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class FilterTest {
    @Test
    public void filtersSettleOnASteadyMeasurement() {
        var twoState = new KalmanFilter(0.05f);
        var scalar = new ScalarKalmanFilter();
        for (int i = 0; i < 100; i++) {
            // The two-state filter takes a two-row column, here 10 and 0, and must end near both
            // values; the scalar filter takes a one-row column.
            twoState.update(new FloatMatrix(new float[][] {{10f}, {0f}}));
            scalar.update(new FloatMatrix(new float[][] {{10f}}));
        }
        assertEquals(10f, twoState.getEstimate().get(0, 0), 0.01f);
        assertEquals(0f, twoState.getEstimate().get(1, 0), 0.01f);
        assertEquals(10f, scalar.getEstimate().get(0, 0), 0.01f);
    }
}
