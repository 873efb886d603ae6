package com.syvoto.yfiles.layout.organic;

/**
 * A three-dimensional vector as calculated by a force calculator; it also serves as the center of
 * a node and as the origin of the layout.
 */
class ForceResult implements Vector3 {
  double x;
  double y;
  double z;

  ForceResult() {
  }

  ForceResult(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  /**
   * Writes the difference of this vector and the given one into the target, replacing what the
   * target held.
   */
  public void subtract(ForceResult other, ForceAccumulator target) {
    target.x = x - other.x;
    target.y = y - other.y;
    target.z = z - other.z;
  }
}
