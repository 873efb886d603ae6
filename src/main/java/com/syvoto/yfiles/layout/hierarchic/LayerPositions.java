package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * The edges routed through one layer and the evenly spaced coordinates handed out to them.
 */
interface LayerPositions {
  double getLowerBound();

  double getUpperBound();

  double getLowerExtent();

  double getUpperExtent();

  /**
   * Returns the next free coordinate of the lower run.
   */
  double takeLowerSlot();

  /**
   * Returns the next free coordinate of the upper run.
   */
  double takeUpperSlot();

  void setLeftMargin(double leftMargin);

  void setHeight(double height);

  void setLeft(double left);

  void setRightMarginAndGap(double rightMargin);

  void setRightMargin(double rightMargin);

  void setTop(double top);

  void setBottomMarginAndStep(double bottomMargin);

  void setBottomMargin(double bottomMargin);

  YPoint toPoint(double height, double offset);

  double toX(double height, double offset);

  double toY(double height, double offset);

  void appendEdge(Edge e);

  void prependEdge(Edge e);

  int getEdgeCount();

  EdgeList getEdges();

  YPoint getPoint(double height, double offset);
}
