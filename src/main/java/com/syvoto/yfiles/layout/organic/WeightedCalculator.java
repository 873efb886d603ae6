package com.syvoto.yfiles.layout.organic;

/**
 * Pairs a force calculator with a weight, the range the weight is kept in, and a weight model that
 * turns the weight into the factor of the current iteration. The weight starts at 1, or at the
 * nearest end of its range. The policy limits the length of the calculated force.
 */
class WeightedCalculator {
  /**
   * Turns a weight into the factor of the current iteration.
   */
  interface IWeightModel {
    double getWeight(double weight, LayoutContext context);
  }

  /** The weight as it is. */
  static final IWeightModel DEFAULT_WEIGHT_MODEL = (weight, context) -> weight;

  /** The weight as it is; the newer name. */
  static final IWeightModel DEFAULT_MODE = DEFAULT_WEIGHT_MODEL;

  /** The weight damped by the force scale of the iteration. */
  static final IWeightModel STANDARD_WEIGHT_MODEL = (weight, context) -> weight * context.getForceScale();

  /** The weight growing from once to twice its value, so groups pull harder as the layout settles. */
  static final IWeightModel GROUPING_WEIGHT_MODEL = (weight, context) -> weight * (1 + context.getProgress());

  /** The weight fading to 0 over the iterations, so noise stops at the end. */
  static final IWeightModel RANDOM_WEIGHT_MODEL = (weight, context) -> weight * (1 - context.getProgress());

  /** A radius bound holds throughout: the weight as it is. */
  static final IWeightModel TYPE_RADIUS = DEFAULT_WEIGHT_MODEL;

  /** An edge length force is damped like the standard forces. */
  static final IWeightModel TYPE_EDGE_LENGTH = STANDARD_WEIGHT_MODEL;

  /** The force is not limited. */
  static final int POLICY_NONE = 0;

  /** The force is limited to the radius of the node. */
  static final int POLICY_RADIUS = 1;

  /** The force is limited to the preferred edge length. */
  static final int POLICY_EDGE_LENGTH = 2;

  private final ForceCalculator calculator;
  private IWeightModel weightModel;
  private final double minimumWeight;
  private final double maximumWeight;
  private double weight;
  private int policy = POLICY_NONE;

  WeightedCalculator(ForceCalculator calculator, IWeightModel weightModel, double minimumWeight, double maximumWeight) {
    this.calculator = calculator;
    this.weightModel = weightModel;
    this.minimumWeight = minimumWeight;
    this.maximumWeight = maximumWeight;
    setWeight(1);
  }

  public ForceCalculator getCalculator() {
    return calculator;
  }

  /**
   * The calculator as a force of the newer engine.
   */
  public Force getForce() {
    return (Force) calculator;
  }

  public double getWeight() {
    return weight;
  }

  /**
   * Sets the weight, kept within the range given at construction.
   */
  public void setWeight(double weight) {
    this.weight = Math.max(minimumWeight, Math.min(maximumWeight, weight));
  }

  public IWeightModel getWeightModel() {
    return weightModel;
  }

  public void setWeightModel(IWeightModel weightModel) {
    this.weightModel = weightModel;
  }

  public void setPolicy(int policy) {
    this.policy = policy;
  }

  /**
   * Calculates the weighted force on the node into the accumulator, which is reset first.
   */
  void calculate(NodeInformation node, LayoutContext context, ForceAccumulator result) {
    result.reset();
    final double factor = weightModel.getWeight(weight, context);
    if (factor == 0) {
      return;
    }
    calculator.calculate(node, context, result);
    double length = Math.sqrt(result.x * result.x + result.y * result.y + result.z * result.z) * factor;
    double limit = Double.MAX_VALUE;
    if (policy == POLICY_RADIUS) {
      limit = node.getRadius();
    } else if (policy == POLICY_EDGE_LENGTH) {
      limit = context.getScale();
    }
    double scale = length > limit ? factor * limit / length : factor;
    result.x *= scale;
    result.y *= scale;
    result.z *= scale;
    result.offsetX *= factor;
    result.offsetY *= factor;
    result.offsetZ *= factor;
  }
}
