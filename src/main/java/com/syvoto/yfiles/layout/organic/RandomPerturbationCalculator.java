/*
 * Adds a random offset to the accumulator whatever the node, with each of its three components
 * drawn from the context's random source by nextDouble(-1, 1).
 */
package com.syvoto.yfiles.layout.organic;

/**
 * A calculator introducing random perturbation.
 */
class RandomPerturbationCalculator implements ForceCalculator {
  @Override
  public ForceResult calculate(LayoutNode currentNode, LayoutContext context, ForceAccumulator result) {
    result.add(context.getRandom().nextDouble(-1, 1), context.getRandom().nextDouble(-1, 1), context.getRandom().nextDouble(-1, 1));
    return result;
  }
}
