/*
 * Checks FloatMatrix arithmetic on small hand-worked matrices: product shape and values,
 * transpose, adjugate and inverse, and the exceptions thrown on mismatched sizes.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FloatMatrixTest {
    /**
     * Compares the row count and then each row within 1e-6; assertArrayEquals also fails when a
     * row's length differs.
     */
    private static void assertMatrix(float[][] expected, FloatMatrix actual) {
        assertEquals(expected.length, actual.getRows());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], actual.getValues()[i], 1e-6f);
        }
    }

    @Test
    public void multiplyGivesRowsOfTheFirstAndColumnsOfTheSecond() {
        FloatMatrix a = new FloatMatrix(new float[][] {{1, 2, 3}, {4, 5, 6}});
        FloatMatrix b = new FloatMatrix(new float[][] {{7, 8}, {9, 10}, {11, 12}});
        // A 2x3 times a 3x2 gives a 2x2; its top-left entry is 1*7 + 2*9 + 3*11 = 58.
        assertMatrix(new float[][] {{58, 64}, {139, 154}}, FloatMatrix.multiply(a, b));
    }

    @Test
    public void transposeSwapsRowsAndColumns() {
        assertMatrix(new float[][] {{1, 4}, {2, 5}, {3, 6}}, new FloatMatrix(new float[][] {{1, 2, 3}, {4, 5, 6}}).transpose());
    }

    @Test
    public void inverseIsTheScaledAdjugateAndNullWhenSingular() {
        FloatMatrix m = new FloatMatrix(new float[][] {{1, 2}, {3, 4}});
        // For {{1,2},{3,4}} the determinant is 1*4 - 2*3 = -2, so the inverse is the adjugate
        // divided by -2; the next check shows m itself is left unchanged, and a determinant of 0
        // gives null.
        assertMatrix(new float[][] {{4, -2}, {-3, 1}}, m.adjugate());
        assertMatrix(new float[][] {{-2, 1}, {1.5f, -0.5f}}, m.inverse());
        assertMatrix(new float[][] {{1, 2}, {3, 4}}, m);
        assertNull(new FloatMatrix(new float[][] {{1, 2}, {2, 4}}).inverse());
    }

    @Test
    public void sizeMismatchThrows() {
        FloatMatrix a = new FloatMatrix(2, 3);
        // A 2x3 times a 2x3 fails because 3 columns meet 2 rows; adding needs equal shapes.
        assertThrows(IllegalArgumentException.class, () -> FloatMatrix.multiply(a, a));
        assertThrows(IllegalArgumentException.class, () -> FloatMatrix.add(a, new FloatMatrix(3, 2)));
    }
}
