package com.syvoto.yfiles.layout.organic;

/**
 * A force of the newer engine: it reads the node's information and writes into a force vector.
 * As a {@link ForceCalculator} it serves the engine's node information and accumulator.
 */
interface Force extends ForceCalculator {
  Vector3 calculate(NodeInformation node, LayoutContext context, ForceVector result);

  @Override
  default ForceResult calculate(LayoutNode currentNode, LayoutContext context, ForceAccumulator result) {
    calculate((NodeInformation) currentNode, context, (ForceVector) result);
    return result;
  }
}
