package com.syvoto.yfiles.layout.radial;

/**
 * The radial layout: places the layers of a graph on concentric circles around a center.
 */
public class RadialLayout {

  /**
   * A point in polar coordinates around the center of the layout, with its angle in radians.
   */
  static final class RadialPoint {

    final double radius;

    final double angle;

    private RadialPoint(double radius, double angle) {
      this.radius = radius;
      this.angle = angle;
    }

    /**
     * Creates the point at the given radius and angle.
     */
    static RadialPoint of(double radius, double angle) {
      return new RadialPoint(radius, angle);
    }

    /**
     * Whether the shorter way from this point's angle to the other one's crosses the zero angle.
     */
    boolean isOppositeSide(RadialPoint other) {
      return onOppositeSides(angle, other.angle);
    }

    /**
     * Whether the shorter way from angle a0 to angle a1 crosses the zero angle, that is, whether
     * the two angles lie more than half a turn apart.
     */
    static boolean onOppositeSides(double a0, double a1) {
      return Math.abs(a1 - a0) > Math.PI;
    }

    /**
     * The signed angle to turn from a0 to a1; when the way crosses the zero angle, the turn goes
     * the other way round, so its size stays below half a turn for angles in [0, 2*pi).
     */
    static double angleDelta(double a0, double a1, boolean oppositeSides) {
      double delta = a1 - a0;
      if (oppositeSides) {
        delta += delta > 0 ? -2 * Math.PI : 2 * Math.PI;
      }
      return delta;
    }

    /**
     * Brings the given angle into [0, 2*pi).
     */
    static double wrapAngle(double angle) {
      double wrapped = angle % (2 * Math.PI);
      return wrapped < 0 ? wrapped + 2 * Math.PI : wrapped;
    }
  }
}
