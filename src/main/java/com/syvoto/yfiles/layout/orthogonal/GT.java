package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.planar.MISPlanarSubgraph;

/**
 * The planar subgraph of two independent sets of edges along an order of the vertices.
 */
class GT extends MISPlanarSubgraph {

  /**
   * Sets the number of random vertex orders tried when randomization is enabled.
   */
  public void setRandomizationIterations(int iterations) {
    setIterations(iterations);
  }
}
