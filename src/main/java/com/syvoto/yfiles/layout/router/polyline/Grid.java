package com.syvoto.yfiles.layout.router.polyline;

/**
 * The grid on which the segments of the routes are placed: the lines at the origin plus multiples
 * of the spacing. An axis flag of <code>true</code> stands for x-coordinates (the locations of
 * vertical segments), <code>false</code> for y-coordinates.
 */
public class Grid {
  private static final double EPSILON = 1.0e-6;

  private final double originX;
  private final double originY;
  private final double spacing;

  public Grid(double originX, double originY, double spacing) {
    if (spacing <= 0) {
      throw new IllegalArgumentException("Grid spacing must be positive: " + spacing);
    }
    this.originX = originX;
    this.originY = originY;
    this.spacing = spacing;
  }

  public double getOriginX() {
    return originX;
  }

  public double getOriginY() {
    return originY;
  }

  public double getSpacing() {
    return spacing;
  }

  private double origin(boolean x) {
    return x ? originX : originY;
  }

  /**
   * Whether a grid line lies in the given range.
   */
  public boolean isAligned(Interval range, boolean x) {
    return getGridRange(range, x) != null;
  }

  /**
   * Returns the part of the range between its first and last grid line, or null if no grid line
   * lies in it.
   */
  Interval getGridRange(Interval range, boolean x) {
    double origin = origin(x);
    double min = origin + Math.ceil((range.getMin() - origin) / spacing - EPSILON) * spacing;
    double max = origin + Math.floor((range.getMax() - origin) / spacing + EPSILON) * spacing;
    if (min > max + EPSILON) {
      return null;
    }
    return new Interval(min, Math.max(min, max));
  }

  /**
   * Returns the grid line in the range that is closest to the target; if no grid line lies in the
   * range, the point of the range closest to the target.
   */
  double getNearestGridLine(double target, Interval range, boolean x) {
    return getNearestGridLine(target, range, x, 0);
  }

  /**
   * Returns the smallest subdivision level, at most the given one, whose lines (the grid lines and,
   * at level n, the lines 1/2^n of the spacing apart) hit the range, or -1 if none does.
   */
  int getSubdivisionLevel(Interval range, boolean x, int maxLevel) {
    double origin = origin(x);
    for (int level = 0; level <= maxLevel; level++) {
      double step = spacing / (1 << level);
      double min = origin + Math.ceil((range.getMin() - origin) / step - EPSILON) * step;
      if (min <= range.getMax() + EPSILON) {
        return level;
      }
    }
    return -1;
  }

  /**
   * Returns the line of the given subdivision level in the range that is closest to the target; if
   * none lies in the range, the point of the range closest to the target.
   */
  double getNearestGridLine(double target, Interval range, boolean x, int level) {
    double origin = origin(x);
    double step = spacing / (1 << Math.max(0, level));
    double nearest = origin + Math.round((range.getClosest(target) - origin) / step) * step;
    if (range.contains(nearest)) {
      return nearest;
    }
    double below = origin + Math.floor((range.getMax() - origin) / step + EPSILON) * step;
    double above = origin + Math.ceil((range.getMin() - origin) / step - EPSILON) * step;
    if (range.contains(below) || range.contains(above)) {
      return Math.abs(below - target) <= Math.abs(above - target) && range.contains(below) ? below : above;
    }
    return range.getClosest(target);
  }
}
