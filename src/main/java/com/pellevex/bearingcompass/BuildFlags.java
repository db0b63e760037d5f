package com.pellevex.bearingcompass;

/**
 * Build dependent configuration flags
 */
public final class BuildFlags {

  /**
   * True when the build variant is gprow
   */
  public final static boolean isGprow = "standard".equals("gprow");

}
