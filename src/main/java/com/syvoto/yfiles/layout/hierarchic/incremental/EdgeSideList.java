/*
 * Declares a section of a node side together with the list of edges assigned to it. The section
 * has a margin, bounds, extent, offset, minimum, maximum, spacing and width. It also converts
 * between two scalar values and points, in both directions.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 A section of a node side together with the edges assigned to it.
 */
interface EdgeSideList {
  void setMargin(double margin);

  void setUpperBound(double upperBound);

  void setExtent(double extent);

  void setOffset(double offset);

  void setMinimum(double minimum);

  void setMaximum(double maximum);

  void setSpacing(double spacing);

  void setWidth(double width);

  int getEdgeCount();

  void addEdge(Edge edge);

  void removeEdge(Edge edge);

  EdgeList getEdges();

  double getLowerBound();

  double getExtent();

  double getMaximum();

  double getUpperBound();

  double getWidth();

  double getSpacing();

  /**
   * toPoint and pointAt both map two scalars to a YPoint; distanceAlong and distanceAcross go the
   * other way, from euclidean x and y to a scalar.
   */
  YPoint toPoint(double a, double b);

  YPoint pointAt(double s, double t);

  double distanceAlong(double eucx, double eucy);

  double distanceAcross(double eucx, double eucy);
}
