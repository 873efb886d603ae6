package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Orders the out edges of a tree node by the x coordinate of the center of their target nodes,
 * so that children keep the left-to-right order they have in the current drawing.
 */
public class XCoordComparator implements Comparator<Object> {

  /**
   * Compares two edges of a {@link LayoutGraph} by the center x of their targets.
   */
  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;
    LayoutGraph graph = (LayoutGraph) e1.getGraph();
    return Double.compare(graph.getCenterX(e1.target()), graph.getCenterX(e2.target()));
  }
}
