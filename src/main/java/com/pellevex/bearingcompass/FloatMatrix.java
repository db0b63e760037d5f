/*
 * Provides a small row-major float matrix backed by a 2-D array. The static add, multiply and
 * scale methods return new matrices. Determinant, adjugate and inverse accept only 2 x 2 matrices,
 * and inverse composes the other two with scale. The constructors copy their input into a fresh
 * array, but getValues hands out the backing array itself, so writes through it change the matrix.
 */
package com.pellevex.bearingcompass;

/**
 * A partial implementation of 2-dimensional operations for single precision
 * floating point values.
 */
public class FloatMatrix {

    /**
     * The rows all share the length given at construction, and getCols reads only row 0, so a
     * matrix with zero rows cannot report its columns.
     */
    private float[][] values;

    public FloatMatrix(int rows, int cols) {
        values = new float[rows][cols];
    }

    public FloatMatrix(FloatMatrix m) {
        // Copies the source's cells into a new array of the same shape rather than sharing it.
        this(m.getValues());
    }

    public FloatMatrix(float[][] values) {
        // The shape comes from values[0], so an empty outer array throws here. Rows of any other
        // length are rejected by setValues.
        this.values = new float[values.length][values[0].length];
        this.setValues(values);
    }

    public static FloatMatrix scale(float m, FloatMatrix f) {
        // Starts from a copy and then overwrites every cell, e.g. scale(2, [[1,2],[3,4]]) gives
        // [[2,4],[6,8]].
        FloatMatrix result = new FloatMatrix(f);
        for (int i = 0; i < f.getRows(); i++) {
            for (int j = 0; j < f.getCols(); j++) {
                result.set(i, j, f.get(i, j) * m);
            }
        }
        return result;
    }

    public static FloatMatrix identity(int size) {
        FloatMatrix f = new FloatMatrix(size, size);
        for (int i = 0; i < size; i++) {
            f.set(i, i, 1.0f);
        }
        return f;
    }

    public static FloatMatrix add(FloatMatrix m1, FloatMatrix m2) {
        if (m1.getRows() != m2.getRows() || m1.getCols() != m2.getCols()) {
            throw new IllegalArgumentException("Size mismatch");
        }
        float[][] result = new float[m1.getRows()][m1.getCols()];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < result[0].length; j++) {
                result[i][j] = m1.get(i, j) + m2.get(i, j);
            }
        }
        return new FloatMatrix(result);
    }

    public static FloatMatrix multiply(FloatMatrix m1, FloatMatrix m2) {
        // An r x n matrix times an n x c one yields r x c, e.g. 2x3 times 3x1 gives a 2x1 result.
        if (m1.getCols() != m2.getRows()) {
            throw new IllegalArgumentException("Size mismatch");
        }
        FloatMatrix result = new FloatMatrix(m1.getRows(), m2.getCols());
        for (int i = 0; i < result.getRows(); i++) {
            for (int j = 0; j < result.getCols(); j++) {
                float sum = 0.0f;
                for (int k = 0; k < m1.getCols(); k++) {
                    sum += m1.get(i, k) * m2.get(k, j);
                }
                result.set(i, j, sum);
            }
        }
        return result;
    }

    /**
     * Returns the determinant of 2 x 2 matrix.
     */
    public float determinant() {
        if (!(this.getRows() == 2 && this.getCols() == 2)) {
            throw new IllegalArgumentException("matrix must be 2 x 2");
        }
        // Computes ad - bc, e.g. [[1,2],[3,4]] gives 4 - 6 = -2.
        return ((this.get(0, 0) * this.get(1, 1)) -
                (this.get(0, 1) * this.get(1, 0)));
    }

    public float get(int row, int col) {
        return values[row][col];
    }

    public void set(int row, int col, float value) {
        values[row][col] = value;
    }

    public void setValues(float[][] values) {
        // Shapes are checked row by row while copying, so a column mismatch in a later row throws
        // after earlier rows are already overwritten.
        if (values.length != this.values.length) {
            throw new IllegalArgumentException("Wrong nb of rows");
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i].length != this.values[i].length) {
                throw new IllegalArgumentException("Wrong nb of cols");
            }
            for (int j = 0; j < values[i].length; j++) {
                this.values[i][j] = values[i][j];
            }
        }
    }

    public FloatMatrix adjugate() {
        if (!((this.getRows() == 2) && (this.getCols() == 2))) {
            throw new IllegalArgumentException("matrix must be 2 x 2");
        }
        // Swaps the diagonal and negates the other two cells, e.g. [[1,2],[3,4]] becomes
        // [[4,-2],[-3,1]].
        FloatMatrix adj = new FloatMatrix(this);
        adj.set(0, 0, this.get(1, 1));
        adj.set(1, 1, this.get(0, 0));
        adj.set(0, 1, -this.get(0, 1));
        adj.set(1, 0, -this.get(1, 0));
        return adj;
    }

    public FloatMatrix inverse() {
        float det = determinant();
        // Only an exactly zero determinant gives null. For [[1,2],[3,4]] the result is -1/2 times
        // the adjugate, i.e. [[-2,1],[1.5,-0.5]].
        return (det == 0.0f) ? null : FloatMatrix.scale(1.0f / det,
                adjugate());
    }

    public FloatMatrix transpose() {
        // The result swaps this matrix's dimensions, e.g. a 2x3 matrix gives a 3x2 one.
        FloatMatrix trans = new FloatMatrix(this.getCols(), this.getRows());
        for (int i = 0; i < this.getRows(); i++) {
            for (int j = 0; j < this.getCols(); j++) {
                trans.set(j, i, this.get(i, j));
            }
        }
        return trans;
    }

    public float[][] getValues() {
        // Returns the live array, not a copy.
        return values;
    }

    public int getRows() {
        return values.length;
    }

    public int getCols() {
        return values[0].length;
    }

}
