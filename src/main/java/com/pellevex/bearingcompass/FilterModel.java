package com.pellevex.bearingcompass;

/**
 * Defines a simple interface definition to apply various types of filters to
 * the signal returned by the compass sensor.
 */
public interface FilterModel {

  /**
   * Returns the current state as a matrix; update feeds in one measurement.
   */
  public abstract FloatMatrix getEstimate();

  public abstract void update(FloatMatrix z);

}
