package com.syvoto.yfiles.layout.organic;

/**
 * The forces an {@link IterativeLayoutEngine} runs with: this base pulls all nodes towards their
 * barycenter with the gravity factor and hands the repulsion factor to the engine; subclasses add
 * their own forces in {@link #configure(IterativeLayoutEngine)}.
 */
abstract class OrganicModelBase {
  private double gravityFactor = 1;
  private double repulsionFactor = 1;

  public void setGravityFactor(double gravityFactor) {
    this.gravityFactor = gravityFactor;
  }

  public double getRepulsionFactor() {
    return repulsionFactor;
  }

  public void setRepulsionFactor(double repulsionFactor) {
    this.repulsionFactor = repulsionFactor;
  }

  /**
   * Registers the forces and stages of this model on the engine; the engine calls it when a run
   * starts and takes the registrations back when it ends.
   */
  public void configure(IterativeLayoutEngine engine) {
    engine.setRepulsionFactor(repulsionFactor);
    WeightedCalculator gravity = new WeightedCalculator(new GravityForce(),
        WeightedCalculator.STANDARD_WEIGHT_MODEL, 0, 100);
    gravity.setWeight(gravityFactor);
    engine.addCalculator(gravity);
  }

  /**
   * Pulls a node towards the barycenter of all nodes, in proportion to its distance in preferred
   * edge lengths, divided by ten. Border nodes stand for lines and are left alone.
   */
  static final class GravityForce implements Force {
    @Override
    public Vector3 calculate(NodeInformation node, LayoutContext context, ForceVector result) {
      if (node.isColumnBorderNode() || node.isRowBorderNode()) {
        return result;
      }
      final ForceResult origin = context.getDataProvider().getOrigin();
      final double factor = 0.1 / context.getScale();
      result.add((origin.getX() - node.getCenterX()) * factor, (origin.getY() - node.getCenterY()) * factor,
          (origin.getZ() - node.getCenterZ()) * factor);
      return result;
    }
  }
}
