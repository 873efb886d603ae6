package com.syvoto.yfiles.layout.organic;

/**
 * When the {@link IterativeLayoutEngine} stops iterating: after the maximum time or number of
 * iterations, once the nodes hardly move any more, or once the forces no longer decrease.
 */
class IterationSettings {
  private long maxTime = 30000;
  private int maximumIterations = 300;
  private double minimumImprovement = 0.01;
  private double convergenceThreshold = 0.01;

  /**
   * The time in milliseconds after which the iterations end.
   */
  public long getMaxTime() {
    return maxTime;
  }

  public void setMaxTime(long maxTime) {
    this.maxTime = maxTime;
  }

  public int getMaximumIterations() {
    return maximumIterations;
  }

  public void setMaximumIterations(int maximumIterations) {
    this.maximumIterations = maximumIterations;
  }

  /**
   * The fraction by which the summed forces must have decreased over a round of iterations in the
   * second half of the run, else the iterations end.
   */
  public double getMinimumImprovement() {
    return minimumImprovement;
  }

  public void setMinimumImprovement(double minimumImprovement) {
    this.minimumImprovement = minimumImprovement;
  }

  /**
   * The average step of the nodes, relative to the preferred edge length, below which the
   * iterations end.
   */
  public double getConvergenceThreshold() {
    return convergenceThreshold;
  }

  public void setConvergenceThreshold(double convergenceThreshold) {
    this.convergenceThreshold = convergenceThreshold;
  }
}
