package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * Geometric primitives and predicates on points in homogeneous coordinates.
 */
public interface IKernel {
  /**
   * Whether <code>p</code> lies strictly inside the polygon given by its corners.
   */
  boolean isPointInsidePolygon(HomPoint[] polygon, HomPoint p);

  /** The cartesian x coordinate of the point. */
  double getPointCX(HomPoint point);

  /** The cartesian y coordinate of the point. */
  double getPointCY(HomPoint point);

  /** Orders segments by their slope. */
  Comparator getSegmentSlopeComparator();

  /** Orders points by x, then by y. */
  Comparator getPointComparator();

  /** Orders points by x. */
  Comparator getPointXComparator();

  /** Orders points by y. */
  Comparator getPointYComparator();

  /**
   * The sign of the turn from <code>a</code> over <code>b</code> to <code>c</code>; 0 if they are
   * collinear.
   */
  int orientation(HomPoint a, HomPoint b, HomPoint c);

  /**
   * The orientation of <code>p</code> relative to the segment from its source to its target.
   */
  int orientation(HomSegment s, HomPoint p);

  boolean leftTurn(HomPoint a, HomPoint b, HomPoint c);

  boolean rightTurn(HomPoint a, HomPoint b, HomPoint c);

  boolean collinear(HomPoint a, HomPoint b, HomPoint c);

  HomSegment createSegment(HomPoint a, HomPoint b);

  HomPoint createPoint(YPoint point);

  HomPoint createPoint(double x, double y);

  /** The point in cartesian coordinates. */
  YPoint getPoint(HomPoint point);
}
