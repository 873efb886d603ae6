package com.syvoto.yfiles.layout.organic;

/**
 * A force vector that calculators add their contributions to. Besides the force it holds an offset
 * that is applied to the node as it is, and the stress a calculator reports for the node.
 */
class ForceAccumulator extends ForceResult implements ForceVector {
  double offsetX;
  double offsetY;
  double offsetZ;
  private double stress;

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

  public void addOffset(double dx, double dy, double dz) {
    offsetX += dx;
    offsetY += dy;
    offsetZ += dz;
  }

  /**
   * Multiplies all three components by the given factor.
   */
  public void scale(double factor) {
    x *= factor;
    y *= factor;
    z *= factor;
  }

  public void reset() {
    x = 0;
    y = 0;
    z = 0;
    offsetX = 0;
    offsetY = 0;
    offsetZ = 0;
    stress = 0;
  }

  /**
   * How far the node is pressed beyond what the calculator allows; 0 if it is not.
   */
  public double getStress() {
    return stress;
  }

  public void setStress(double stress) {
    this.stress = stress;
  }
}
