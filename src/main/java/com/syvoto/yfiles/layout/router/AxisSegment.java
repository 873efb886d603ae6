package com.syvoto.yfiles.layout.router;

/**
 * An axis-parallel segment between two points, used by the {@link BusRouter} for bus segments and
 * node sides.
 */
class AxisSegment {
  private final double x1;
  private final double y1;
  private final double x2;
  private final double y2;

  AxisSegment(double x1, double y1, double x2, double y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }

  double getX1() {
    return x1;
  }

  double getY1() {
    return y1;
  }

  double getX2() {
    return x2;
  }

  double getY2() {
    return y2;
  }

  /**
   * Whether both end points lie on one horizontal line.
   */
  boolean isHorizontal() {
    return BusRouter.isEqual(y1, y2);
  }

  double getLength() {
    return Math.abs(x2 - x1) + Math.abs(y2 - y1);
  }

  @Override
  public String toString() {
    return "AxisSegment[(" + x1 + ", " + y1 + ") - (" + x2 + ", " + y2 + ")]";
  }
}
