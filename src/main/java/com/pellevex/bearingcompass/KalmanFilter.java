package com.pellevex.bearingcompass;

/**
 * Two-state Kalman filter with a constant velocity model.
 */
public class KalmanFilter implements FilterModel {

  /**
   * Measurement vector with two elements [position; velocity]
   */
  private FloatMatrix measurement;

  /**
   * State vector estimate with two elements [position; velocity]
   */
  private FloatMatrix state = new FloatMatrix(2, 1);

  /**
   * State transition matrix - constant velocity assumed
   */
  private FloatMatrix transition;

  /**
   * Observation matrix/design matrix
   */
  private FloatMatrix observation;

  /**
   * Measurement noise (total sensor error)
   */
  private FloatMatrix measurementNoise;

  /**
   * System noise (noise from the environment)
   */
  private FloatMatrix processNoise;

  /**
   * Kalman gain matrix
   */
  private FloatMatrix kalmanGain;

  /**
   * Model or process error covariance estimate
   */
  private FloatMatrix errorCovariance;

  /**
   * Creates a filter for the given time step
   */
  public KalmanFilter(float deltaT) {
    // Initialize transition matrix using linear velocity
    transition = new FloatMatrix(new float[][] { { 1, deltaT }, { 0, 1 } });

    // Observe both position and velocity
    observation = FloatMatrix.identity(2);

    // Initialize the noise matrices.
    measurementNoise = new FloatMatrix(new float[][] { { 2f * deltaT * deltaT * deltaT, 0 }, {
        0, 0.1f * deltaT * deltaT } });
    // The process noise has the constant-velocity form, with deltaT³, deltaT² and deltaT terms.
    // The transition moves position by velocity·deltaT: position 10, velocity 2 and deltaT 0.5
    // predict 11.
    processNoise = new FloatMatrix(new float[][] { { 0.1f * deltaT * deltaT * deltaT, 0.1f * deltaT * deltaT }, {
        0.1f * deltaT * deltaT, 0.1f * deltaT } });

    // Initialize the other matrices
    kalmanGain = new FloatMatrix(2, 2);
    // The large initial covariance makes the first updates follow the measurements almost fully.
    errorCovariance = new FloatMatrix(new float[][] { { 1000, 0 }, { 0, 1000 } });
  }


  /**
   * Returns the state vector estimate
   */
  @Override
  public FloatMatrix getEstimate() {
    // Returns the current state matrix directly, not a copy made here.
    return this.state;
  }

  /**
   * Updates the filter model with the latest measurements and outputs the current state estimate
   *
   * @param z the measurement vector
   */
  @Override
  public void update(FloatMatrix z) {
    // z must be a 2x1 [position; velocity]; both are observed because the observation matrix is
    // the identity.
    measurement = z;

    // 1. Extrapolate the state vector
    state = FloatMatrix.multiply(transition, state);

    // 2. Extrapolate the error covariance
    errorCovariance = FloatMatrix.multiply(FloatMatrix.multiply(transition, errorCovariance),
        transition.transpose());
    errorCovariance = FloatMatrix.add(errorCovariance, processNoise);

    // 3. Compute the Kalman gain
    FloatMatrix temp = FloatMatrix.multiply(FloatMatrix.multiply(observation, errorCovariance),
        observation.transpose());
    // inverse() yields null when the matrix is singular.
    temp = FloatMatrix.add(temp, measurementNoise).inverse();

    // If we get nothing for the inverse bail because the equations have no solution (no inverse)
    if (temp == null) {
      // When there is no inverse, the predicted state and covariance from steps 1 and 2 are kept
      // and this measurement is dropped.
      return;
    }

    kalmanGain = FloatMatrix.multiply(errorCovariance, observation.transpose());
    kalmanGain = FloatMatrix.multiply(kalmanGain, temp);

    // 4. Compute the updated state estimate
    temp = FloatMatrix.add(this.measurement, FloatMatrix.scale(-1,
        FloatMatrix.multiply(observation, state)));
    temp = FloatMatrix.multiply(kalmanGain, temp);
    // state = state + K(z − Hx).
    state = FloatMatrix.add(state, temp);

    // 5. Compute the updated error covariance
    temp = FloatMatrix.add(FloatMatrix.identity(2), FloatMatrix.scale(
        -1, FloatMatrix.multiply(kalmanGain, observation)));
    // P = (I − KH)P.
    errorCovariance = FloatMatrix.multiply(temp, errorCovariance);
  }

}
