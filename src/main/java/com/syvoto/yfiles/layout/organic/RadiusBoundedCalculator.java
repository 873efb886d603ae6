package com.syvoto.yfiles.layout.organic;

/**
 * Keeps nodes within a circle around the origin: a node farther out than the radius less the
 * margin is pulled back in proportion to the excess, measured in margins, which is also reported
 * as its stress; it reaches 1 at the radius.
 */
class RadiusBoundedCalculator implements ForceCalculator {
  private double radius;
  private double margin = 1;

  public double getRadius() {
    return radius;
  }

  public void setRadius(double radius) {
    this.radius = radius;
  }

  public double getMargin() {
    return margin;
  }

  public void setMargin(double margin) {
    this.margin = margin;
  }

  @Override
  public ForceResult calculate(LayoutNode currentNode, LayoutContext context, ForceAccumulator result) {
    return calculate((NodeForceInfo) currentNode, context, result);
  }

  public ForceResult calculate(NodeForceInfo nodeInfo, LayoutContext context, ForceAccumulator result) {
    final double x = nodeInfo.getCenterX();
    final double y = nodeInfo.getCenterY();
    final double dist = Math.sqrt(x * x + y * y);
    final double excess = (dist - (radius - margin)) / Math.max(margin, 1e-3);
    if (excess > 0 && dist > 0) {
      result.add(-x / dist * excess, -y / dist * excess, 0);
      result.setStress(excess);
    }
    return result;
  }
}
