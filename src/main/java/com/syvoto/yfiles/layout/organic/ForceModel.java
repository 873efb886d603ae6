package com.syvoto.yfiles.layout.organic;

/**
 * A model of the newer engine made of a repulsion between all nodes and an attraction along the
 * edges, whose force laws the subclass creates.
 */
abstract class ForceModel extends OrganicModelBase {
  final WeightedCalculator nodeForces;
  final WeightedCalculator edgeForces;

  ForceModel() {
    nodeForces = new WeightedCalculator(createNodeForce(), WeightedCalculator.DEFAULT_MODE, 0, 200);
    nodeForces.setWeight(1);
    edgeForces = new WeightedCalculator(createEdgeForce(), WeightedCalculator.DEFAULT_MODE, 0, 200);
    edgeForces.setWeight(1);
  }

  abstract Force createEdgeForce();

  abstract Force createNodeForce();

  /**
   * The exponent of the node repulsion's force law.
   */
  public abstract int getNodeRepulsionStrength();

  public abstract void setNodeRepulsionStrength(int strength);

  /**
   * The exponent of the edge attraction's force law.
   */
  public abstract int getEdgeAttractionStrength();

  public abstract void setEdgeAttractionStrength(int strength);

  @Override
  public void configure(IterativeLayoutEngine engine) {
    super.configure(engine);
    engine.addCalculator(nodeForces);
    engine.addCalculator(edgeForces);
  }
}
