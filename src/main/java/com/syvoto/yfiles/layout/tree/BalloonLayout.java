package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Node;

/**
 * The newer name of the {@link BalloonLayouter}, with the names of its hooks that newer layouts
 * override or call.
 */
public class BalloonLayout extends BalloonLayouter {

  /**
   * The run arranges the children of a node through
   * {@link #calculateChildArrangement(Node)}.
   */
  @Override
  protected void calcChildArrangement(Node node) {
    calculateChildArrangement(node);
  }

  /**
   * Arranges the children of the node around it, as the {@link BalloonLayouter} does.
   */
  protected void calculateChildArrangement(Node node) {
    super.calcChildArrangement(node);
  }

  /**
   * Computes the angles of the children's wedges with the given factor for their distances.
   */
  protected double calculateAngles(Node node, double factor) {
    return calcAngles(node, factor);
  }

  public int getMinimumEdgeLength() {
    return getMinimalEdgeLength();
  }
}
