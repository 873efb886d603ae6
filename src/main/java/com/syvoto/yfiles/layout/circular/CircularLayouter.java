package com.syvoto.yfiles.layout.circular;

/**
 * Helpers of the circular layout.
 */
public class CircularLayouter {

  /**
   * Normalizes an angle given in radians to the range from 0 (inclusive) to 2 * PI (exclusive).
   * Example: -PI/2 gives 3*PI/2 and 5*PI/2 gives PI/2.
   */
  static double normalizeAngle(double angle) {
    final double twoPi = 2 * Math.PI;
    double a = angle % twoPi;
    if (a < 0) {
      a += twoPi;
    }
    // -0.0 % twoPi + twoPi, or a tiny negative value plus twoPi, can round to twoPi itself.
    return a >= twoPi ? 0 : a;
  }
}
