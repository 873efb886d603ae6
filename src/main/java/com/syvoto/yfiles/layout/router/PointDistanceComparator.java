/*
 * Orders RouteSegment objects by how far their center lies from a reference point across the
 * segment's direction, nearest first, with null placed before any segment.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Comparator;

/**
 * Compares route segments by their distance to a reference point.
 */
class PointDistanceComparator implements Comparator<Object> {

  private YPoint reference;

  public PointDistanceComparator(YPoint ref) {
    this.reference = ref;
  }

  /**
   * The reference can be changed so one comparator serves several sorts.
   */
  public void setReference(YPoint ref) {
    this.reference = ref;
  }

  public int compare(Object o1, Object o2) {
    RouteSegment ls1 = (RouteSegment) o1;
    RouteSegment ls2 = (RouteSegment) o2;

    if (ls1 == null && ls2 == null)
      return 0;
    if (ls1 == null)
      return -1;
    if (ls2 == null)
      return 1;

    double d1 = 0.0d;
    double d2 = 0.0d;

    // A vertical segment is measured horizontally and a horizontal one vertically; a vertical
    // segment centered at x 30 with the reference at x 10 scores 20.
    if (ls1.isVertical()) {
      d1 = Math.abs(ls1.getCenterX() - reference.x);
    } else {
      d1 = Math.abs(ls1.getCenterY() - reference.y);
      
    }
    if (ls2.isVertical()) {
      d2 = Math.abs(ls2.getCenterX() - reference.x);
    } else {
      d2 = Math.abs(ls2.getCenterY() - reference.y);
    }

    if (d1 < d2)
      return -1;
    else
      if (d1 > d2)
        return 1;

    return 0;
  }
}
