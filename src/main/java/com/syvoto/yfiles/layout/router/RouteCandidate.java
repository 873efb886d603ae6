package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A segment on which the {@link BusRouter} may place the backbone of a bus, with the free space it
 * was found in. While it is a candidate, it is represented in the graph by a dummy node that covers
 * the segment.
 */
class RouteCandidate {
  private final AxisSegment segment;
  private final boolean alternative;
  private final Rectangle2D freeSpace;
  private Node node;

  /**
   * Creates a candidate for the given segment.
   * @param alternative whether the free space lies outside of the bounds of the nodes
   * @param freeSpace the free space the segment was found in
   */
  RouteCandidate(AxisSegment segment, boolean alternative, Rectangle2D freeSpace) {
    this.segment = segment;
    this.alternative = alternative;
    this.freeSpace = freeSpace;
  }

  RouteCandidate(AxisSegment segment) {
    this(segment, false, null);
  }

  AxisSegment getSegment() {
    return segment;
  }

  boolean isAlternative() {
    return alternative;
  }

  /**
   * Creates the dummy node of this candidate in the given graph, covering the segment, unless it
   * exists already.
   */
  void createNode(LayoutGraph graph) {
    if (node == null || node.getGraph() != graph) {
      Rectangle2D bounds = getBounds();
      node = graph.createNode();
      graph.setSize(node, Math.max(1, bounds.getWidth()), Math.max(1, bounds.getHeight()));
      graph.setLocation(node, bounds.getX(), bounds.getY());
    }
  }

  Node getNode() {
    return node;
  }

  double getLength() {
    return segment.getLength();
  }

  /**
   * Returns the smallest rectangle that contains the segment.
   */
  Rectangle2D getBounds() {
    double x = Math.min(segment.getX1(), segment.getX2());
    double y = Math.min(segment.getY1(), segment.getY2());
    return new Rectangle2D(x, y, Math.abs(segment.getX2() - segment.getX1()), Math.abs(segment.getY2() - segment.getY1()));
  }

  boolean isHorizontal() {
    return segment.isHorizontal();
  }

  /**
   * Returns the location of the segment: its y if it is horizontal, else its x.
   */
  double getCoordinate() {
    return isHorizontal() ? segment.getY1() : segment.getX1();
  }

  @Override
  public String toString() {
    return "RouteCandidate[" + segment + "]";
  }
}
