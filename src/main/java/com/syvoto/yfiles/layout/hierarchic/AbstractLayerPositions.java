/*
 * Tracks the edges routed through one layer and hands out evenly spaced coordinates for them. A
 * lower cursor starts at left plus leftMargin and advances by gap, and an upper cursor starts at
 * top plus height and advances by upperStep. Every setter resets both cursors, so slots already
 * taken are handed out again. Bounds and extents follow from the edge count, and subclasses turn a
 * height and offset into coordinates through toX and toY.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * An abstract implementation of {@link com.syvoto.yfiles.layout.hierarchic.LayerPositions} which handles several important parts of
 * the interface in a shared manner.
 */
abstract class AbstractLayerPositions implements LayerPositions
{
  protected double top = 0.0;
  protected double upperStep = 10.0;
  protected double height = 20.0;
  protected double left = 0.0;

  /**
   * With left 0, leftMargin 5, gap 10 and three edges this gives 5 + 20 = 25, the same value the
   * third takeLowerSlot call returns after a reset; with no edges it is plain left, without any
   * margin.
   */
  @Override
  public double getLowerBound()
  {
    final int edgeCount = getEdgeCount();
    if (edgeCount < 1)
      return left;

    return left + leftMargin + gap * (edgeCount - 1);
  }

  protected double gap = 10.0;

  @Override
  public double getUpperBound()
  {
    final int edgeCount = getEdgeCount();
    if (edgeCount < 1)
      return top;
    return top + height + upperStep * (edgeCount - 1);
  }

  /**
   * Adds rightMargin on top of the lower bound, so the example above with rightMargin 5 reaches
   * 30.
   */
  @Override
  public double getLowerExtent()
  {
    final int edgeCount = getEdgeCount();
    if (edgeCount < 1)
      return left;

    return left + leftMargin + gap * (edgeCount - 1) + rightMargin;
  }

  @Override
  public double getUpperExtent()
  {
    final int edgeCount = getEdgeCount();
    if (edgeCount < 1)
      return top;
    return top + height + upperStep * (edgeCount - 1) + bottomMargin;
  }

  /**
   * Must run again after any change to left, leftMargin, top or height, because the cursors copy
   * those values instead of reading them on each take.
   */
  public void resetCursors()
  {
    lowerCursor = left + leftMargin;
    upperCursor = top + height;
  }

  private double lowerCursor;

  /** Returns the current lower position and advances it by the gap. */
  @Override
  public double takeLowerSlot()
  {
    final double lca = lowerCursor;
    lowerCursor += gap;
    return lca;
  }

  private double upperCursor;

  /** Returns the current upper position and advances it by the upper step. */
  @Override
  public double takeUpperSlot()
  {
    final double lca = upperCursor;
    upperCursor += upperStep;
    return lca;
  }

  @Override
  public void setLeftMargin(double leftMargin)
  {
    this.leftMargin = leftMargin;
    resetCursors();
  }

  @Override
  public void setHeight(double height)
  {
    this.height = height;
    resetCursors();
  }

  @Override
  public void setLeft(double left)
  {
    this.left = left;
    resetCursors();
  }

  protected double rightMargin;

  /**
   * One value serves both as the trailing margin and as the spacing between lower slots.
   */
  @Override
  public void setRightMarginAndGap(final double rightMargin)
  {
    this.rightMargin = rightMargin;
    this.gap = rightMargin;
    resetCursors();
  }

  @Override
  public void setRightMargin(double rightMargin)
  {
    this.rightMargin = rightMargin;
    resetCursors();
  }

  @Override
  public void setTop(double top)
  {
    this.top = top;
    resetCursors();
  }

  @Override
  public void setBottomMarginAndStep(final double bottomMargin)
  {
    this.bottomMargin = bottomMargin;
    this.upperStep = bottomMargin;
    resetCursors();
  }

  protected double leftMargin = 0.0;

  protected double bottomMargin;

  @Override
  public void setBottomMargin(double bottomMargin)
  {
    this.bottomMargin = bottomMargin;
    resetCursors();
  }

  private com.syvoto.yfiles.algorithms.EdgeList edges;

  @Override
  abstract public YPoint toPoint(double currentHeight, double offset);

  @Override
  abstract public double toX(double currentHeight, double offset);

  @Override
  abstract public double toY(double currentHeight, double offset);

  @Override
  public void appendEdge(Edge e)
  {
    getEdges().addLast(e);
  }

  /**
   * Reads the field directly, so counting never creates the list; the count is zero until the
   * first append, prepend or getEdges call.
   */
  @Override
  public int getEdgeCount()
  {
    return edges != null ? edges.size() : 0;
  }

  @Override
  public com.syvoto.yfiles.algorithms.EdgeList getEdges()
  {
    if (edges == null)
      edges = new com.syvoto.yfiles.algorithms.EdgeList();
    return edges;
  }

  @Override
  public YPoint getPoint(double currentHeight, double offset)
  {
    return new YPoint(toX(currentHeight, offset), toY(currentHeight, offset));
  }

  /**
   * Field initializers have already run at this point, so the cursors start at 0 and 20.
   */
  public AbstractLayerPositions()
  {
    resetCursors();
  }

  @Override
  public void prependEdge(Edge e)
  {
    getEdges().addFirst(e);
  }
}
