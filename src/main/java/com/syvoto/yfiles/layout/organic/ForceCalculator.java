package com.syvoto.yfiles.layout.organic;

/**
 * Calculates the force that acts on a single node.
 */
interface ForceCalculator {
  /**
   * Adds the force acting on the given node to the accumulator and returns the resulting force.
   */
  ForceResult calculate(LayoutNode currentNode, LayoutContext context, ForceAccumulator result);
}
