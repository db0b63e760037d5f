package com.pellevex.bearingcompass;

/**
 * One-dimensional Kalman filter over a single measured value.
 */
public class ScalarKalmanFilter implements FilterModel {

  /**
   * Measurement noise (total sensor error)
   */
  private float measurementNoise = 2f;

  /**
   * System noise (noise from the environment)
   */
  private float processNoise = 0.05f;

  /**
   * Model or process error covariance estimate
   */
  private float errorVariance = 1;

  /**
   * Kalman gain
   */
  private float gain;

  /**
   * State estimate
   */
  private float estimate;

  /**
   * Returns the state vector estimate
   */
  @Override
  public FloatMatrix getEstimate() {
    // Wraps the scalar in a new 1x1 matrix on each call.
    return new FloatMatrix(new float[][] { { this.estimate } });
  }

  /**
   * Updates the filter model with the latest measurements and outputs the current state estimate
   *
   * @param z the measurement vector
   */
  @Override
  public void update(FloatMatrix z) {
    // Only element (0,0) of the measurement is read.
    float measurement = z.get(0, 0);

    // 1. Project the error covariance forward

    errorVariance = errorVariance + processNoise;

    // 2. Compute the Kalman gain

    gain = errorVariance / (errorVariance + measurementNoise);

    // 3. Update the state estimate

    estimate = estimate + gain * (measurement - estimate);
    // For example, the first update gives P = 1.05 and gain = 1.05/3.05 ≈ 0.344, so a measurement
    // of 10 moves the estimate from 0 to 3.44 and P to about 0.689. processNoise keeps the gain
    // from reaching zero.
    errorVariance = errorVariance * (1 - gain);

  }

}
