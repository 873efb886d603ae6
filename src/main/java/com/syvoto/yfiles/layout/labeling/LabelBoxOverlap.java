/*
 * Overlap measures for label boxes.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Measures how much two oriented label boxes overlap. The corner polygon of the first box is
 * clipped against each side of the second box in turn, and the shoelace formula gives the area of
 * what remains. StrategyProfitModel divides this area by the box area to get the share of a
 * candidate lying on a node.
 */
final class LabelBoxOverlap {
  private LabelBoxOverlap() {
  }

  /**
   * Returns the area the two boxes have in common.
   */
  static double getIntersectionArea(YOrientedRectangle r1, YOrientedRectangle r2) {
    // A mutable copy, because each clipping pass replaces it with the part inside one more side.
    List<YPoint> polygon = new ArrayList<YPoint>(Arrays.asList(YOrientedRectangle.calcPoints(r1)));
    YPoint[] clip = YOrientedRectangle.calcPoints(r2);
    // the corners run around the box in one sense; the inside is on the same side of every side
    double sense = cross(clip[0], clip[1], clip[2]) >= 0 ? 1 : -1;
    // Stops early once nothing is left, and an empty polygon gives area 0.
    for (int k = 0; k < clip.length && !polygon.isEmpty(); k++) {
      YPoint a = clip[k];
      YPoint b = clip[(k + 1) % clip.length];
      List<YPoint> result = new ArrayList<YPoint>();
      for (int m = 0; m < polygon.size(); m++) {
        YPoint p = polygon.get(m);
        YPoint q = polygon.get((m + 1) % polygon.size());
        double dp = sense * cross(a, b, p);
        double dq = sense * cross(a, b, q);
        if (dp >= 0) {
          result.add(p);
        }
        if ((dp >= 0) != (dq >= 0)) {
          // The signs differ here, so dp - dq is never zero and t lies in [0, 1]; for example, dp
          // 2 and dq -2 give t 0.5, the midpoint.
          double t = dp / (dp - dq);
          result.add(new YPoint(p.getX() + t * (q.getX() - p.getX()), p.getY() + t * (q.getY() - p.getY())));
        }
      }
      polygon = result;
    }
    double area = 0;
    for (int m = 0; m < polygon.size(); m++) {
      YPoint p = polygon.get(m);
      YPoint q = polygon.get((m + 1) % polygon.size());
      area += p.getX() * q.getY() - q.getX() * p.getY();
    }
    // Taking the absolute value makes the result independent of the sense the corners run in.
    return Math.abs(area) * 0.5;
  }

  /**
   * Twice the signed area of triangle a, b, p: zero when p is on the line through a and b, with
   * opposite signs on its two sides.
   */
  private static double cross(YPoint a, YPoint b, YPoint p) {
    return (b.getX() - a.getX()) * (p.getY() - a.getY()) - (b.getY() - a.getY()) * (p.getX() - a.getX());
  }
}
