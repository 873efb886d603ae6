/*
 * Holds five WeightedCalculator wrappers for neighbourhood, spring, grouping, random and
 * node-distance forces, each pairing a calculator with a weight model and a weight, and configure
 * registers them on an IterativeLayoutEngine after the base configuration. The create methods
 * supply the wrapped calculators during construction, but the iteration accessors cast back to
 * SpringForceCalculator and NeighbourhoodForceCalculator, so an override returning another type
 * makes those accessors throw ClassCastException. setQuality turns one number into iteration
 * counts and a node-distance weight.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * Container for the weights and settings of the forces used in this layout algorithm.
 */
class LayoutParameters extends OrganicModelBase {
  /**
   * This field initializer runs before the constructor body, which then replaces its
   * DEFAULT_WEIGHT_MODEL with STANDARD_WEIGHT_MODEL and sets weight 1.
   */
  WeightedCalculator neighbourhoodForce = new WeightedCalculator(
      createNeighbourhoodCalculator(), WeightedCalculator.DEFAULT_WEIGHT_MODEL, 0.0, 50.0);
  WeightedCalculator springForce;
  WeightedCalculator groupingForce;
  WeightedCalculator randomForce;
  WeightedCalculator nodeDistanceForce;

  /**
   * Every wrapper is created with DEFAULT_WEIGHT_MODEL and then switched: spring and node distance
   * to the standard model, grouping to its own, random to its own. Starting weights are spring 1,
   * grouping 0.3, random 0.01 and node distance 0, so the node-distance force stays at weight 0
   * until setQuality or setNodeDistanceWeight raises it.
   */
  public LayoutParameters() {
    neighbourhoodForce.setWeightModel(WeightedCalculator.STANDARD_WEIGHT_MODEL);
    neighbourhoodForce.setWeight(1d);
    springForce = new WeightedCalculator(createSpringCalculator(),
        WeightedCalculator.DEFAULT_WEIGHT_MODEL, 0d, 50d);
    springForce.setWeightModel(WeightedCalculator.STANDARD_WEIGHT_MODEL);
    springForce.setWeight(1d);
    groupingForce = new WeightedCalculator(
        createGroupingMinimizer(), WeightedCalculator.DEFAULT_WEIGHT_MODEL, 0d, 200);
    groupingForce.setWeightModel(WeightedCalculator.GROUPING_WEIGHT_MODEL);
    groupingForce.setWeight(0.3d);
    nodeDistanceForce = new WeightedCalculator(createNodeDistanceCalculator(),
            WeightedCalculator.DEFAULT_WEIGHT_MODEL, 0d, 10000);
    nodeDistanceForce.setWeightModel(WeightedCalculator.STANDARD_WEIGHT_MODEL);
    nodeDistanceForce.setWeight(0);
    randomForce = new WeightedCalculator(new RandomPerturbationCalculator(),
        WeightedCalculator.DEFAULT_WEIGHT_MODEL, 0.0, 1.0);
    randomForce.setWeightModel(WeightedCalculator.RANDOM_WEIGHT_MODEL);
    randomForce.setWeight(0.01);
  }

  ZMinimizer.GroupedZMinimizer createGroupingMinimizer() {
    return new ZMinimizer.GroupedZMinimizer();
  }

  ForceCalculator createNeighbourhoodCalculator() {
    return new NeighbourhoodForceCalculator();
  }

  ForceCalculator createSpringCalculator() {
    return new SpringForceCalculator();
  }

  ForceCalculator createNodeDistanceCalculator() {
    return new NodeDistanceCalculator();
  }

  @Override
  public void configure(IterativeLayoutEngine engine) {
    // The base configuration is applied first, then all five wrappers are added, including node
    // distance while its weight is 0.
    super.configure(engine);
    engine.addCalculator(neighbourhoodForce);
    engine.addCalculator(springForce);
    engine.addCalculator(randomForce);
    engine.addCalculator(groupingForce);
    engine.addCalculator(nodeDistanceForce);
  }

  public double getSpringWeight() {
    return springForce.getWeight();
  }

  public void setSpringWeight(double weight) {
    springForce.setWeight(weight);
  }

  public WeightedCalculator.IWeightModel getSpringWeightModel() {
    return springForce.getWeightModel();
  }

  public void setSpringWeightModel(
      WeightedCalculator.IWeightModel springWeightModel) {
    springForce.setWeightModel(springWeightModel);
  }

  public double getNeighbourhoodWeight() {
    return neighbourhoodForce.getWeight();
  }

  public void setNeighbourhoodWeight(double neighbourhoodForce) {
    this.neighbourhoodForce.setWeight(neighbourhoodForce);
  }

  public WeightedCalculator.IWeightModel getNeighbourhoodWeightModel() {
    return neighbourhoodForce.getWeightModel();
  }

  public void setNeighbourhoodWeightModel(WeightedCalculator.IWeightModel neighbourhoodWeightModel) {
    this.neighbourhoodForce.setWeightModel(neighbourhoodWeightModel);
  }

  public double getRandomWeight() {
    return randomForce.getWeight();
  }

  public void setRandomWeight(double randomForce) {
    this.randomForce.setWeight(randomForce);
  }

  public WeightedCalculator.IWeightModel getRandomWeightModel() {
    return randomForce.getWeightModel();
  }

  public void setRandomWeightModel(WeightedCalculator.IWeightModel randomWeightModel) {
    this.randomForce.setWeightModel(randomWeightModel);
  }

  public double getGroupingWeight() {
    return groupingForce.getWeight();
  }

  public double getNodeDistanceWeight() {
    return nodeDistanceForce.getWeight();
  }

  public void setNodeDistanceWeight(double weight) {
    this.nodeDistanceForce.setWeight(weight);
  }

  public void setGroupingWeight(double groupingForce) {
    this.groupingForce.setWeight(groupingForce);
  }

  public WeightedCalculator.IWeightModel getGroupingWeightModel() {
    return groupingForce.getWeightModel();
  }

  public void setGroupingWeightModel(WeightedCalculator.IWeightModel edgeGroupWeightModel) {
    this.groupingForce.setWeightModel(edgeGroupWeightModel);
  }

  /**
   * Both iteration accessors reach through the wrapper to the concrete calculator, so they hold
   * only while the create methods return those classes.
   */
  public int getSpringIterations() {
    return ((SpringForceCalculator)springForce.getCalculator()).getIterations();
  }

  public void setSpringIterations(int springIterations) {
    ((SpringForceCalculator)springForce.getCalculator()).setIterations(springIterations);
  }

  public int getNeighbourhoodIterations() {
    return ((NeighbourhoodForceCalculator)neighbourhoodForce.getCalculator()).getIterations();
  }

  public void setNeighbourhoodIterations(int neighbourhoodIterations) {
    ((NeighbourhoodForceCalculator)neighbourhoodForce.getCalculator()).setIterations(neighbourhoodIterations);
  }

  /**
   * Maps quality to settings in bands: exactly 0 gives one neighbourhood and one spring iteration;
   * below 0.2, negative values included, gives 2 and 1; from 0.2 to below 0.5 gives 2 and 2, the
   * 0.4 band repeating the 0.2 one; below 0.6 gives 3 and 2; from 0.6 on both are 3.
   */
  public void setQuality(double quality) {
    if(quality ==0)
    {
      setNodeDistanceWeight(0.0);
      setNeighbourhoodIterations(1);
      setSpringIterations(1);
      return;
    }
    if(quality < 0.2d)
    {
      setNodeDistanceWeight(0.0);
      setNeighbourhoodIterations(2);
      setSpringIterations(1);
      return;
    }
    if(quality < 0.4d)
    {
      setNodeDistanceWeight(0.0);
      setNeighbourhoodIterations(2);
      setSpringIterations(2);
      return;
    }
    if(quality < 0.5d)
    {
      setNodeDistanceWeight(0.0);
      setNeighbourhoodIterations(2);
      setSpringIterations(2);
      return;
    }
    if(quality < 0.6d)
    {
      setNodeDistanceWeight(0.0);
      setNeighbourhoodIterations(3);
      setSpringIterations(2);
      return;
    }
    if(quality < 0.7d)
    {
      setNodeDistanceWeight(0.0);
      setNeighbourhoodIterations(3);
      setSpringIterations(3);
      return;
    }
    // Node-distance weight is 0 below 0.7 and then rises to 0.1, 0.3 and 0.6 per tenth, so quality
    // 0.75 gives weight 0.1 with 3 and 3 iterations.
    if(quality < 0.8d)
    {
      setNodeDistanceWeight(0.1);
      setNeighbourhoodIterations(3);
      setSpringIterations(3);
      return;
    }
    if(quality < 0.9d)
    {
      setNodeDistanceWeight(0.3);
      setNeighbourhoodIterations(3);
      setSpringIterations(3);
      return;
    }
    if(quality < 1.0d)
    {
      setNodeDistanceWeight(0.6);
      setNeighbourhoodIterations(3);
      setSpringIterations(3);
      return;
    }
    // Quality 1 or more reaches this branch, and so does NaN, because every comparison above is
    // false for it.
    setNodeDistanceWeight(2);
    setNeighbourhoodIterations(3);
    setSpringIterations(3);
  }
}
