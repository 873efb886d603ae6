package com.syvoto.util;

/**
 * Converts numbers between types.
 */
public final class Convert {
  private Convert() {
  }

  /**
   * Returns the number rounded to the nearest int, halves to the even neighbour.
   * @throws ArithmeticException if the number lies outside the range of int.
   */
  public static int toInt32(Number value) {
    double d = Math.rint(value.doubleValue());
    if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE || Double.isNaN(d)) {
      throw new ArithmeticException("Value was either too large or too small for an int: " + value);
    }
    return (int) d;
  }

  public static double toDouble(Number value) {
    return value.doubleValue();
  }
}
