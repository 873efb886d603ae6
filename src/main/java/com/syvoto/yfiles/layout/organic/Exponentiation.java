package com.syvoto.yfiles.layout.organic;

/**
 * Integer powers of doubles.
 */
final class Exponentiation {
  private Exponentiation() {
  }

  /**
   * Returns <code>base</code> raised to <code>exponent</code>, by squaring; a negative exponent
   * gives the reciprocal of the positive power.
   */
  static double power(double base, int exponent) {
    long e = exponent;
    if (e < 0) {
      e = -e;
      base = 1.0 / base;
    }
    double result = 1.0;
    while (e > 0) {
      if ((e & 1) != 0) {
        result *= base;
      }
      base *= base;
      e >>= 1;
    }
    return result;
  }
}
