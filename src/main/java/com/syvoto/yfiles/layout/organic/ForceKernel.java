package com.syvoto.yfiles.layout.organic;

/**
 * The force law of the forces with a strength above 2: the relative distance raised to the
 * strength, as strengths 1 and 2 give the distance and its square.
 */
final class ForceKernel {
  private ForceKernel() {
  }

  static double apply(double relativeDistance, int strength) {
    return Exponentiation.power(relativeDistance, strength);
  }
}
