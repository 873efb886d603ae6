/*
 * Rounds doubles to a fixed number of decimal places with floor, ceiling or half-up rounding, all
 * through one BigDecimal conversion.
 */
package com.syvoto.yfiles.layout.router;

import java.math.BigDecimal;

/**
 * Decimal-accurate rounding of double values to a given number of decimal places.
 */
final class DecimalRounding {

  private  static final int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000};

  /**
   * Round down to n decimal places.
   * 
   * @param v
   * value
   * @param places
   * count of decimal places
   * @return the rounded value
   */
  static double floorTo(double v, int places) {
    // Floor rounds toward negative infinity, so floorTo(-1.25, 1) gives -1.3.
    return scaleWithMode(v, places, BigDecimal.ROUND_FLOOR);
  }
  
  /**
   * Round up to n decimal places.
   * 
   * @param v
   * value
   * @param places
   * count of decimal places
   * @return the rounded value
   */
  static double ceilTo(double v, int places) {
    return scaleWithMode(v, places, BigDecimal.ROUND_CEILING);
  }
  
  /**
   * Round to n decimal places.
   * 
   * @param v
   * value
   * @param places
   * count of decimal places
   * @return the rounded value
   */
  static double roundTo(double v, int places) {
    return scaleWithMode(v, places, BigDecimal.ROUND_HALF_UP);
  }

  private static double scaleWithMode(double v, int places, int roundingMode) {
    // Going through Double.toString rounds the printed decimal, not the exact binary value:
    // roundTo(2.675, 2) gives 2.68, while the binary value just below 2.675 would give 2.67. NaN
    // or infinite input makes the BigDecimal constructor throw NumberFormatException.
    return new BigDecimal(Double.toString(v)).setScale(places, roundingMode).doubleValue();
  }
}
