/*
 * Produces a per-node force from the node's offset to the provider's origin, scaled by a factor
 * computed from stiffness, total weight and mass, and written into the accumulator that is passed
 * in. The no-argument constructor uses stiffness 0.2.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * Damping of node displacements.
 * This calculator scales the offset of a node's center from the origin
 * provided by the layout data according to the set constant.
 */
class SpringDampingCalculator implements ForceCalculator {
  private double stiffness;

  SpringDampingCalculator(double stiffness) {
    this.stiffness = stiffness;
  }

  SpringDampingCalculator() {
    this(0.2d);
  }

  @Override
  public ForceResult calculate(LayoutNode currentNode, LayoutContext context, ForceAccumulator result) {
    final ForceResult center = currentNode.getCenter();
    double scale = computeScale(context);
    // An unusable scale leaves the accumulator untouched: total weight 0 makes L zero and the
    // scale infinite, while mass 0 with positive weight drives the scale to 0.
    if (Double.isNaN(scale) || Double.isInfinite(scale) || scale < 1e-7d) {
      return result;
    }

    center.subtract(context.getDataProvider().getOrigin(), result);
    result.add(result.getX() * scale - result.getX(), result.getY() * scale - result.getY(), 0);

    return result;
  }

  /**
   * Get the spring constant.
   * @return stiffness The spring constant.
   */
  public double getStiffness() {
    return stiffness;
  }

  /**
   * Set the spring constant.
   * @param stiffness The spring constant.
   */
  public void setStiffness(double stiffness) {
    this.stiffness = stiffness;
  }

  /**
   * Example: stiffness 0.2, total weight 10 and mass 2 give L = 5 and scale sqrt(0.04) = 0.2.
   */
  double computeScale(LayoutContext context) {
    // ratio of total weight to mass
    double L = context.getDataProvider().getTotalWeight() / context.getDataProvider().getMass();
    return Math.sqrt(stiffness / (L));
  }
}
