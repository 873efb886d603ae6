package com.syvoto.yfiles.layout.organic;

/**
 * A force vector that calculators add their contributions to.
 */
class ForceAccumulator extends ForceResult {
  ForceAccumulator() {
  }

  public void add(double dx, double dy, double dz) {
    x += dx;
    y += dy;
    z += dz;
  }

  public void addZ(double dz) {
    z += dz;
  }

  /**
   * Multiplies all three components by the given factor.
   */
  public void scale(double factor) {
    x *= factor;
    y *= factor;
    z *= factor;
  }
}
