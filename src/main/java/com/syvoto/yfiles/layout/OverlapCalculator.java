/*
 * Measures how much a label box covers a node box.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OverlapCalculator {
  private OverlapCalculator() {
  }

  /**
   * Returns the area that the rectangle and the oriented box have in common.
   */
  static double overlap(YRectangle rect, YOrientedRectangle box) {
    List<YPoint> polygon = new ArrayList<YPoint>(Arrays.asList(YOrientedRectangle.calcPoints(box)));
    double x1 = rect.getX();
    double y1 = rect.getY();
    double x2 = rect.getX() + rect.getWidth();
    double y2 = rect.getY() + rect.getHeight();
    // clip the box polygon against the four sides of the rectangle, one after the other
    polygon = clip(polygon, 1, 0, -x1);
    polygon = clip(polygon, -1, 0, x2);
    polygon = clip(polygon, 0, 1, -y1);
    polygon = clip(polygon, 0, -1, y2);
    double area = 0;
    for (int i = 0; i < polygon.size(); i++) {
      YPoint p = polygon.get(i);
      YPoint q = polygon.get((i + 1) % polygon.size());
      area += p.getX() * q.getY() - q.getX() * p.getY();
    }
    return Math.abs(area) * 0.5;
  }

  /**
   * Keeps the part of the polygon where a * x + b * y + c is not negative.
   */
  private static List<YPoint> clip(List<YPoint> polygon, double a, double b, double c) {
    List<YPoint> result = new ArrayList<YPoint>();
    for (int i = 0; i < polygon.size(); i++) {
      YPoint p = polygon.get(i);
      YPoint q = polygon.get((i + 1) % polygon.size());
      double dp = a * p.getX() + b * p.getY() + c;
      double dq = a * q.getX() + b * q.getY() + c;
      if (dp >= 0) {
        result.add(p);
      }
      if ((dp >= 0) != (dq >= 0)) {
        double t = dp / (dp - dq);
        result.add(new YPoint(p.getX() + t * (q.getX() - p.getX()), p.getY() + t * (q.getY() - p.getY())));
      }
    }
    return result;
  }
}
